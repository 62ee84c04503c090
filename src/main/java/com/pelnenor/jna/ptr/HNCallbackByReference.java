/*
 * Wraps one pointer-sized native slot holding an HNCallback's pointer, so native code can pass a
 * callback by reference.
 */
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNCallback;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByReference;

public final class HNCallbackByReference extends ByReference {

	public HNCallbackByReference() {
		this(null);
	}

	public HNCallbackByReference(HNCallback value) {
		super(Native.POINTER_SIZE);
		setValue(value);
	}

	public final void setValue(HNCallback value) {
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}

	public final HNCallback getValue() {
		// Each call builds a new HNCallback from whatever pointer the slot holds, including null.
		return new HNCallback(getPointer().getPointer(0));
	}
}
