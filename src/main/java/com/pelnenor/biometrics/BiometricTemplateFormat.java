package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Specifies biometric template formats.
 */
public enum BiometricTemplateFormat implements NEnum {

	/** Proprietary template format. */
	PROPRIETARY(0),
	/** Compact MoC card template format. */
	MOC_COMPACT(1),
	/** Normal MoC card template format. */
	MOC_NORMAL(2);

	static {
		// Binds the native type function before addEnum, so the enum can be mapped to its native
		// type.
		Native.register(BiometricTemplateFormat.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return BiometricTemplateFormatTypeOf(rhValue);
			}
		}, BiometricTemplateFormat.class);
	}

	public static com.pelnenor.lang.NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BiometricTemplateFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			com.pelnenor.lang.NType value = NObject.fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Built during static initialization, after all three constants exist. get(int) resolves
	 * through this map, for example 2 to MOC_NORMAL.
	 */
	private static final Map<Integer, BiometricTemplateFormat> lookup = NTypes.getEnumMap(BiometricTemplateFormat.class);

	/**
	 * Gets an instance of {@code BiometricTemplateFormat} enum from integer value.
	 *
	 * @param value Integer value of {@code BiometricTemplateFormat} enum to be returned.
	 *
	 * @return Instance of {@code BiometricTemplateFormat} enum that has specified integer value.
	 */
	public static BiometricTemplateFormat get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * The integer code matching the native enum: 0, 1 or 2 for the constants above.
	 */
	private int value;

	private BiometricTemplateFormat(int value) {
		this.value = value;
	}

	/**
	 * Gets integer value of this {@code BiometricTemplateFormat} enum.
	 *
	 * @return Integer value of this enum.
	 */
	public int getValue() {
		return value;
	}

	private static native int BiometricTemplateFormatTypeOf(HNObjectByReference rhValue);

}
