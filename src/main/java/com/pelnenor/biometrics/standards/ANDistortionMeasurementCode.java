/*
 * Lists two ways a distortion can be measured, estimated (0x01) and calculated (0x02), and links
 * the enum to its native type. The static block binds the native query to the biometrics library
 * and gives NTypeMap an adapter for it. get resolves an integer code through a map built once when
 * the class loads, and nativeTypeOf wraps the type handle as an NType.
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

public enum ANDistortionMeasurementCode implements NEnum {

	ESTIMATED(0x01),
	CALCULATED(0x02);

	private static final Map<Integer, ANDistortionMeasurementCode> lookup = NTypes.getEnumMap(ANDistortionMeasurementCode.class);

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result code is handed to NResult.check before the holder is read, so an error from
		// the native side is dealt with before any handle is used.
		NResult.check(ANDistortionMeasurementCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public static ANDistortionMeasurementCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANDistortionMeasurementCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		// Returns the raw code, for example 0x02 for CALCULATED, which ANDistortion uses as its
		// default.
		return value;
	}

	private static native int ANDistortionMeasurementCodeTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANDistortionMeasurementCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDistortionMeasurementCodeTypeOf(rhValue);
			}

		}, ANDistortionMeasurementCode.class);
	}

}
