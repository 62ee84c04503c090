/*
 * Maps feature-contour codes 0x01 to 0x0C to enum constants and back, and links the enum to its
 * native type. The static block builds lookup from the twelve constants with NTypes.getEnumMap,
 * binds ANFeatureContourCodeTypeOf with JNA and registers the enum with NTypeMap. get relies on
 * lookup, and nativeTypeOf wraps the native type handle as an NType.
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

public enum ANFeatureContourCode implements NEnum{

	/**
	 * The codes start at 0x01, and no constant has code 0, so lookup has no entry for 0.
	 */
	EYE_TOP(0x01),
	EYE_BOTTOM(0x02),
	UPPER_LIP_TOP(0x03),
	UPPER_LIP_BOTTOM(0x04),
	LOWER_LIP_TOP(0x05),
	LOWER_LIP_BOTTOM(0x06),
	RIGHT_NOSTRIL(0x07),
	LEFT_NOSTRIL(0x08),
	LEFT_EYEBROW(0x09),
	RIGHT_EYEBROW(0x0A),
	CHIN(0x0B),
	FACE_OUTLINE(0x0C);

	private static final Map<Integer, ANFeatureContourCode> lookup;

	static {
		lookup = NTypes.getEnumMap(ANFeatureContourCode.class);
		Native.register(ANFeatureContourCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFeatureContourCodeTypeOf(rhValue);
			}
		}, ANFeatureContourCode.class);
	}

	private int value;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFeatureContourCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * For example, get(0x0B), that is 11, returns CHIN from lookup.
	 */
	public static ANFeatureContourCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANFeatureContourCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANFeatureContourCodeTypeOf(HNObjectByReference rhValue);
}
