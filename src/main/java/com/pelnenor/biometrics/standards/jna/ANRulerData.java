/*
 * Converts an ANRuler value to and from a native structure that holds a units code followed by
 * three string handles for make, model and form number. Writing wraps the three strings and lets
 * the native create call fill this memory. Reading maps the units code through its enum and turns
 * each handle back into a string. doDisposeContent passes the structure to the native dispose
 * function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMeasurementUnits;
import com.pelnenor.biometrics.standards.ANRuler;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANRulerData extends NStructure<ANRuler> {

	static {
		Native.register(ANRulerData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANRulerCreateN(int units, com.pelnenor.jna.HNString make, com.pelnenor.jna.HNString model, com.pelnenor.jna.HNString fpFormNumber, ANRulerData value);

	private static native int ANRulerDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANRulerDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	/**
	 * With 8-byte pointers the size is 4 + 4 + 8 + 8 + 8 = 32, with the make, model and form
	 * number handles at 8, 16 and 24. With 4-byte pointers it is 16, with the handles at 4, 8 and
	 * 12.
	 */
	public ANRulerData() {
		// units int padded to pointer size, then three string handles
		super(java.lang.Integer.SIZE / 8 + (Pointer.SIZE - java.lang.Integer.SIZE / 8) + Pointer.SIZE + Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected ANRuler doGetObject() {
		// Each handle offset adds Pointer.SIZE to the previous one, starting after the padded
		// units int.
		return new ANRuler(ANMeasurementUnits.get(getInt(0)), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(java.lang.Integer.SIZE / 8 + (Pointer.SIZE - java.lang.Integer.SIZE / 8)))), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(java.lang.Integer.SIZE / 8 + (Pointer.SIZE - java.lang.Integer.SIZE / 8) + Pointer.SIZE))), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(java.lang.Integer.SIZE / 8 + (Pointer.SIZE - java.lang.Integer.SIZE / 8) + Pointer.SIZE + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANRuler value) {
		// The three wrappers are nested so that each one made is disposed in reverse order, even
		// if a later wrapper or the native call fails.
		NStringWrapper hMake = new NStringWrapper(value.make);
		try {
			NStringWrapper hModel = new NStringWrapper(value.model);
			try {
				NStringWrapper hFpFormNumber = new NStringWrapper(value.fpFormNumber);
				try {
					// The units enum value and the three handles go to native code, and the
					// returned status goes through NResult.check.
					NResult.check(ANRulerCreateN(value.units.getValue(), hMake.getHandle(), hModel.getHandle(), hFpFormNumber.getHandle(), this));
				} finally {
					hFpFormNumber.dispose();
				}
			} finally {
				hModel.dispose();
			}
		} finally {
			hMake.dispose();
		}
	}

}
