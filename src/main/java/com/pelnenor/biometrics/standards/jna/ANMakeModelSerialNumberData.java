/*
 * Converts an ANMakeModelSerialNumber to and from a native structure of three string handles:
 * make, model and serial number at offsets 0, Pointer.SIZE and 2 × Pointer.SIZE. doSetObject wraps
 * the strings and has the native create function fill the structure. doGetObject turns each handle
 * back into a Java string, and doDisposeContent passes the structure to the native dispose
 * routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMakeModelSerialNumber;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANMakeModelSerialNumberData extends NStructure<ANMakeModelSerialNumber> {

	static {
		Native.register(ANMakeModelSerialNumberData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMakeModelSerialNumberCreateN(HNString make, HNString model, HNString serialNumber, ANMakeModelSerialNumberData structure);
	private static native int ANMakeModelSerialNumberDispose(Pointer pointer);

	public ANMakeModelSerialNumberData() {
		// This is 24 bytes with 8-byte pointers and 12 bytes with 4-byte pointers.
		super(3 * Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANMakeModelSerialNumberDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANMakeModelSerialNumber doGetObject() {
		return new ANMakeModelSerialNumber(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))), NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANMakeModelSerialNumber value) {
		// The wrappers are nested so that each is disposed, in reverse order, after the native
		// call, even if a later step throws.
		NStringWrapper hMake = new NStringWrapper(value.make);
		try {
			NStringWrapper hModel = new NStringWrapper(value.model);
			try {
				NStringWrapper hSerialNumber = new NStringWrapper(value.serialNumber);
				try {
					NResult.check(ANMakeModelSerialNumberCreateN(hMake.getHandle(), hModel.getHandle(), hSerialNumber.getHandle(), this));
				} finally {
					hSerialNumber.dispose();
				}
			} finally {
				hModel.dispose();
			}
		} finally {
			hMake.dispose();
		}
	}

}
