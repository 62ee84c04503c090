package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native object. Passed to and returned from native functions as a plain pointer.
 */
public class HNObject extends PointerType {

	/**
	 * The null handle. It equals every handle whose pointer is null, and a Java null.
	 */
	public static final HNObject NULL = new HNObject();

	public HNObject() {
		super();
	}

	public HNObject(Pointer p) {
		super(p);
	}

	/**
	 * Handles compare by native address, so a handle with a null pointer equals null and NULL.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return getPointer() == null;
		}
		if (!(o instanceof HNObject)) {
			return false;
		}
		return Pointer.nativeValue(getPointer()) == Pointer.nativeValue(((HNObject) o).getPointer());
	}

	@Override
	public int hashCode() {
		return Long.hashCode(Pointer.nativeValue(getPointer()));
	}
}
