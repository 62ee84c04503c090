/*
 * Converts an ANSMT value to and from a native structure that holds source, tattoo class and
 * tattoo subclass codes followed by a description string handle. Writing checks the three enums,
 * wraps the description and lets the native create call fill this memory. Reading maps the three
 * codes through their enums and turns the handle back into a string. doDisposeContent passes the
 * structure to the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSMT;
import com.pelnenor.biometrics.standards.ANSMTSource;
import com.pelnenor.biometrics.standards.ANTattooClass;
import com.pelnenor.biometrics.standards.ANTattooSubclass;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSMTData extends NStructure<ANSMT> {

	static {
		// JNA binds this class's static native methods to the library functions of the same names.
		Native.register(ANSMTData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSmtCreateN(int source, int tattooClass, int tattooSubclass, com.pelnenor.jna.HNString description, ANSMTData value);

	private static native int ANSmtDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANSmtDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	/**
	 * The padding term is (3 × Pointer.SIZE − 12) mod Pointer.SIZE. With 8-byte pointers that is
	 * 12 mod 8 = 4, giving a size of 4 + 12 + 8 = 24 with the handle at 16. With 4-byte pointers
	 * the padding is 0, the size is 16 and the handle is at 12.
	 */
	public ANSMTData() {
		// three ints padded to pointer alignment, then the description handle
		super((Pointer.SIZE * 3 - (java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8)) % Pointer.SIZE + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + Pointer.SIZE);
	}

	@Override
	protected ANSMT doGetObject() {
		// The three codes are read at offsets 0, 4 and 8, and the description handle is read at
		// the same padded offset the constructor reserves.
		return new ANSMT(ANSMTSource.get(getInt(0)), ANTattooClass.get(getInt(java.lang.Integer.SIZE / 8)), ANTattooSubclass.get(getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8)), NTypes.toString(new com.pelnenor.jna.HNString(getPointer((Pointer.SIZE * 3 - (java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8)) % Pointer.SIZE + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8))));
	}

	@Override
	protected void doSetObject(ANSMT value) {
		// All three null checks come before the wrapper is made, so a missing enum throws before
		// any native resource exists or the structure is written.
		if (value.source == null) throw new NullPointerException("source is null");
		if (value.tattooClass == null) throw new NullPointerException("tattooClass is null");
		if (value.tattooSubclass == null) throw new NullPointerException("tattooSubclass is null");
		NStringWrapper hDescription = new NStringWrapper(value.description);
		try {
			// The enum values and the description handle go to native create. The description
			// wrapper is disposed in finally after the status check.
			NResult.check(ANSmtCreateN(value.source.getValue(), value.tattooClass.getValue(), value.tattooSubclass.getValue(), hDescription.getHandle(), this));
		} finally {
			hDescription.dispose();
		}
	}

}
