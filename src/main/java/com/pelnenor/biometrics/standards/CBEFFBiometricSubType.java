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

/**
 * Biometric subtype of a CBEFFRecord. Side bits are 0x01 for right and 0x02 for left; finger codes
 * step by 4 (thumb 0x04 ... little 0x14), so RIGHT_THUMB is 0x04|0x01.
 * <p>
 * Mirrors the smart card biometric subtype codes of SCardBiometricSubtype in this tree; the tree
 * gives no other source for them.
 */
public enum CBEFFBiometricSubType implements NEnum {

	NONE(0x00),
	RIGHT(0x01),
	LEFT(0x02),
	RIGHT_THUMB(0x05),
	RIGHT_POINTER_FINGER(0x09),
	RIGHT_MIDDLE_FINGER(0x0D),
	RIGHT_RING_FINGER(0x11),
	RIGHT_LITTLE_FINGER(0x15),
	LEFT_THUMB(0x06),
	LEFT_POINTER_FINGER(0x0A),
	LEFT_MIDDLE_FINGER(0x0E),
	LEFT_RING_FINGER(0x12),
	LEFT_LITTLE_FINGER(0x16);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(CBEFFBiometricSubType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricSubTypeTypeOf(rhValue);
			}
		}, CBEFFBiometricSubType.class);
	}

	private static final Map<Integer, CBEFFBiometricSubType> lookup = NTypes.getEnumMap(CBEFFBiometricSubType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricSubTypeTypeOf(rhValue));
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

	public static CBEFFBiometricSubType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private CBEFFBiometricSubType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int CbeffBiometricSubTypeTypeOf(HNObjectByReference rhValue);

}
