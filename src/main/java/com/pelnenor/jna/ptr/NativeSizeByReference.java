/*
 * Holds one native size_t for passing by reference, using the int or long accessor that matches
 * the platform's size_t width.
 */
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.NativeSize;
import com.sun.jna.ptr.ByReference;

/**
 * A native size_t passed by reference, NativeSize.SIZE bytes wide.
 */
public final class NativeSizeByReference extends ByReference {

	public NativeSizeByReference() {
		this(new NativeSize(0));
	}

	public NativeSizeByReference(NativeSize value) {
		super(NativeSize.SIZE);
		setValue(value);
	}

	public final void setValue(NativeSize value) {
		// A null value stores 0.
		long v = value == null ? 0 : value.longValue();
		// On 4-byte platforms, only the low 32 bits of the value are kept.
		if (NativeSize.SIZE == 4) {
			getPointer().setInt(0, (int) v);
		} else {
			getPointer().setLong(0, v);
		}
	}

	public final NativeSize getValue() {
		return new NativeSize(NativeSize.SIZE == 4 ? getPointer().getInt(0) : getPointer().getLong(0));
	}
}
