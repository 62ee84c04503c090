/*
 * Enumerates measurement unit codes as the consecutive range 0 to 3, so get() finds a constant for
 * every int in that range, and exposes the native type descriptor. Static initialization fills
 * lookup, binds the native query through JNA and registers it with NTypeMap.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum ANMeasurementUnits implements NEnum {

	UNSPECIFIED(0),
	INCHES(1),
	MILLIMETERS(2),
	INCHES_AND_MILLIMETERS(3);

	/**
	 * The map is built after the four constants exist, so each of 0, 1, 2 and 3 is a key.
	 */
	private static final Map<Integer, ANMeasurementUnits> lookup = NTypes.getEnumMap(ANMeasurementUnits.class);

	static  {
		Native.register(ANMeasurementUnits.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANMeasurementUnitsTypeOf(rhValue);
			}
		}, ANMeasurementUnits.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANMeasurementUnitsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANMeasurementUnits get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Set once by the constructor. getValue() returns it, and get() maps it back to this constant.
	 */
	private int value;

	private ANMeasurementUnits(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANMeasurementUnitsTypeOf(HNObjectByReference rhValue);

}
