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

import java.util.EnumSet;
import java.util.Map;

/**
 * Biometric type of a CBEFFRecord. Each constant is one bit, so values are combined into a mask
 * (see getSet).
 * <p>
 * Mirrors the smart card biometric type codes of SCardBiometricType in this tree; the tree gives
 * no other source for them.
 */
public enum CBEFFBiometricType implements NEnum {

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

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(CBEFFBiometricType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricTypeTypeOf(rhValue);
			}
		}, CBEFFBiometricType.class);
	}

	private static final Map<Integer, CBEFFBiometricType> lookup = NTypes.getEnumMap(CBEFFBiometricType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static CBEFFBiometricType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Splits a bit mask into its constants.
	 */
	public static EnumSet<CBEFFBiometricType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, CBEFFBiometricType.class);
	}

	private int value;

	private CBEFFBiometricType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int CbeffBiometricTypeTypeOf(HNObjectByReference rhValue);

}
