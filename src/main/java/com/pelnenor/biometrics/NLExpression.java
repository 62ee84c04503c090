/*
 * Maps native facial-expression codes to Java constants. Each constant holds its code, get looks a
 * code up in a map built from the constants, and nativeTypeOf returns the native type object,
 * which the static block registers with NTypeMap.
 */
package com.pelnenor.biometrics;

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

public enum NLExpression implements NEnum {

	UNSPECIFIED(0x00),
	NEUTRAL(0x01),
	SMILE(0x02),
	SMILE_OPENED_JAW(0x03),
	RAISED_BROWS(0x04),
	EYES_AWAY(0x05),
	SQUINTING(0x06),
	FROWNING(0x07),
	/**
	 * UNKNOWN uses 0xFFFF (65535), far outside the 0x00 to 0x07 run of the other constants.
	 */
	UNKNOWN(0xFFFF);

	/**
	 * An enum's static fields are initialized after its constants, so every constant exists when
	 * this map is built.
	 */
	private static final Map<Integer, NLExpression> lookup = NTypes.getEnumMap(NLExpression.class);

	private int value;

	private NLExpression(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLExpressionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// hValue is cleared after wrapping, so the finally block releases the handle only when
			// fromHandle fails.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NLExpression get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		Native.register(NLExpression.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLExpressionTypeOf(rhValue);
			}
		}, NLExpression.class);
	}

	private static native int NLExpressionTypeOf(HNObjectByReference rhValue);
}
