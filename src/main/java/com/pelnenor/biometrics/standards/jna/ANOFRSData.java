/*
 * Converts an ANOFRS value to and from a native structure that holds a name string handle, a
 * method code and an equipment string handle. Writing goes through the native create call, which
 * fills this structure's memory. Reading decodes the handles and the code in place.
 * doDisposeContent passes the structure to the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFPMinutiaeMethod;
import com.pelnenor.biometrics.standards.ANOFRS;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANOFRSData extends NStructure<ANOFRS> {

	static {
		// JNA direct mapping binds each static native method of this class to the library function
		// of the same name when the class loads.
		Native.register(ANOFRSData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANOfrsCreateN(com.pelnenor.jna.HNString name, int method, com.pelnenor.jna.HNString equipment, ANOFRSData value);

	private static native int ANOfrsDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANOfrsDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	/**
	 * With 8-byte pointers the size is 8 + 4 + 4 + 8 = 24, which puts method at offset 8 and
	 * equipment at 16. With 4-byte pointers it is 4 + 4 + 0 + 4 = 12, with equipment at 8.
	 */
	public ANOFRSData() {
		// name handle, method int padded to pointer size, equipment handle
		super(Pointer.SIZE + java.lang.Integer.SIZE / 8 + (Pointer.SIZE - java.lang.Integer.SIZE / 8) + Pointer.SIZE);
	}

	@Override
	protected ANOFRS doGetObject() {
		return new ANOFRS(NTypes.toString(new com.pelnenor.jna.HNString(getPointer(0))), ANFPMinutiaeMethod.get(getInt(Pointer.SIZE)), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(Pointer.SIZE + java.lang.Integer.SIZE / 8 + (Pointer.SIZE - java.lang.Integer.SIZE / 8)))));
	}

	@Override
	protected void doSetObject(ANOFRS value) {
		// This check runs before any wrapper is made, so a null method leaves nothing to dispose
		// and the structure unwritten.
		if (value.method == null) throw new NullPointerException("method is null");
		NStringWrapper hName = new NStringWrapper(value.name);
		try {
			NStringWrapper hEquipment = new NStringWrapper(value.equipment);
			try {
				// The status code goes through NResult.check. The finally blocks then dispose the
				// equipment wrapper and then the name wrapper, whether the call passes or not.
				NResult.check(ANOfrsCreateN(hName.getHandle(), value.method.getValue(), hEquipment.getHandle(), this));
			} finally {
				hEquipment.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
