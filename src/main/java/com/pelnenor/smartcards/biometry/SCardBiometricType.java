/*
 * Lists biometric kinds, each a distinct single bit from 0x1 to 0x80000, so that several can share
 * one int mask. get maps one code to a constant and getSet expands a mask, both through a map
 * built when the class initializes. The static block binds the native type query and registers the
 * enum with NTypeMap.
 */
package com.pelnenor.smartcards.biometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum SCardBiometricType implements NEnum {

	/**
	 * Each value is the previous one shifted left by one bit, giving twenty constants that occupy
	 * bits 0 to 19.
	 */
	MULTIPLE_BIOMETRICS(0x00000001),
	FACIAL_FEATURES(0x00000002),
	VOICE(0x00000004),
	FINGERPRINT(0x00000008),
	IRIS(0x00000010),
	RETINA(0x00000020),
	HAND_GEOMETRY(0x00000040),
	SIGNATURE_DYNAMICS(0x00000080),
	KEYSTROKE_DYNAMICS(0x00000100),
	LIP_MOVEMENT(0x00000200),
	THERMAL_FACE_IMAGE(0x00000400),
	THERMAL_HAND_IMAGE(0x00000800),
	GAIT(0x00001000),
	BODY_ODOR(0x00002000),
	DNA(0x00004000),
	EAR_SHAPE(0x00008000),
	FINGER_GEOMETRY(0x00010000),
	PALM_PRINT(0x00020000),
	VEIN_PATTERN(0x00040000),
	FOOT_PRINT(0x00080000);

	private static Map<Integer, SCardBiometricType> lookup = NTypes.getEnumMap(SCardBiometricType.class);

	static {
		Native.register(SCardBiometricType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SCardBiometricTypeTypeOf(rhValue);
			}
		}, SCardBiometricType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SCardBiometricTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Expects exactly one code; a combined mask is handled by getSet.
	 */
	public static SCardBiometricType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Passes the whole mask to NTypes.getEnumSet with the lookup map. A mask such as 0x18 combines
	 * FINGERPRINT (0x08) and IRIS (0x10).
	 */
	public static EnumSet<SCardBiometricType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, SCardBiometricType.class);
	}

	private int value;

	private SCardBiometricType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int SCardBiometricTypeTypeOf(HNObjectByReference rhValue);
}
