/*
 * Wraps one pointer-sized native slot for a string handle, which NComplex.toString uses to receive
 * the native result text.
 */
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNString;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByReference;

public final class HNStringByReference extends ByReference {

	public HNStringByReference() {
		this(null);
	}

	public HNStringByReference(HNString value) {
		super(Native.POINTER_SIZE);
		setValue(value);
	}

	public final void setValue(HNString value) {
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}

	public final HNString getValue() {
		// Wraps the slot's current pointer in a fresh HNString on every call.
		return new HNString(getPointer().getPointer(0));
	}
}
