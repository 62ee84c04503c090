/*
 * Carries ruler details (units, make, model, form number) as public fields and registers the class
 * with NTypeMap alongside ANRulerData. Registration happens once in the static initializer.
 * nativeTypeOf then fetches and wraps the native type handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANRulerData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANRuler {

	static {
		Native.register(ANRuler.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRulerTypeOf(rhValue);
			}
		}, ANRuler.class, ANRulerData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native status goes to NResult.check before rhValue is read, so the handle is only
		// used after that check.
		NResult.check(ANRulerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public ANMeasurementUnits units;
	public String make;
	public String model;
	public String fpFormNumber;

	public ANRuler() {
		// All three strings default to null, so readers of make, model or fpFormNumber must expect
		// null.
		this(ANMeasurementUnits.UNSPECIFIED, null, null, null);
	}

	public ANRuler(ANMeasurementUnits units, String make, String model, String fpFormNumber) {
		this.units = units;
		this.make = make;
		this.model = model;
		this.fpFormNumber = fpFormNumber;
	}

	private static native int ANRulerTypeOf(HNObjectByReference rhValue);
}
