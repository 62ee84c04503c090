package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native callback (a procedure pointer with its parameter). Passed to and returned from
 * native functions as a plain pointer.
 */
public class HNCallback extends PointerType {

	/**
	 * The null callback handle. It equals every callback handle whose pointer is null, and a Java
	 * null.
	 */
	public static final HNCallback NULL = new HNCallback();

	public HNCallback() {
		super();
	}

	public HNCallback(Pointer p) {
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
		if (!(o instanceof HNCallback)) {
			return false;
		}
		return Pointer.nativeValue(getPointer()) == Pointer.nativeValue(((HNCallback) o).getPointer());
	}

	@Override
	public int hashCode() {
		return Long.hashCode(Pointer.nativeValue(getPointer()));
	}
}
