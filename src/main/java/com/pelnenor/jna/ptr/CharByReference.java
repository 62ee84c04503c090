package com.pelnenor.jna.ptr;

import com.sun.jna.Native;
import com.sun.jna.ptr.ByReference;

/**
 * A native wide character passed by reference, Native.WCHAR_SIZE bytes wide.
 */
public final class CharByReference extends ByReference {

	public CharByReference() {
		this((char) 0);
	}

	public CharByReference(char value) {
		super(Native.WCHAR_SIZE);
		setValue(value);
	}

	public final void setValue(char value) {
		getPointer().setChar(0, value);
	}

	public final char getValue() {
		return getPointer().getChar(0);
	}
}
