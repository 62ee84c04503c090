package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native string. Passed to and returned from native functions as a plain pointer.
 */
public class HNString extends PointerType {

	/**
	 * The null string handle. It equals every string handle whose pointer is null, and a Java null.
	 */
	public static final HNString NULL = new HNString();

	public HNString() {
		super();
	}

	public HNString(Pointer p) {
		super(p);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return getPointer() == null;
		}
		if (!(o instanceof HNString)) {
			return false;
		}
		return Pointer.nativeValue(getPointer()) == Pointer.nativeValue(((HNString) o).getPointer());
	}

	@Override
	public int hashCode() {
		return Long.hashCode(Pointer.nativeValue(getPointer()));
	}
}
