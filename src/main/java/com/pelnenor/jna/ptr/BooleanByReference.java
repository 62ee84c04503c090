package com.pelnenor.jna.ptr;

import com.sun.jna.ptr.ByReference;

/**
 * A native boolean passed by reference: a 4-byte int, zero for false and anything else for true.
 */
public final class BooleanByReference extends ByReference {

	public BooleanByReference() {
		this(false);
	}

	public BooleanByReference(boolean value) {
		super(4);
		setValue(value);
	}

	public final void setValue(boolean value) {
		getPointer().setInt(0, value ? 1 : 0);
	}

	public final boolean getValue() {
		return getPointer().getInt(0) != 0;
	}
}
