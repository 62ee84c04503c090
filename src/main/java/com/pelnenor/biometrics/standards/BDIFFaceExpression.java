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
 * Expression code of a face image.
 * <p>
 * The values are the expression codes of ISO/IEC 19794-5:2005 (expression field of the facial
 * information), 0x0000 to 0x0007; 0x8000 to 0xFFFF are left to vendors and not declared here.
 */
public enum BDIFFaceExpression implements NEnum {

	UNSPECIFIED(0x0000),
	/**
	 * Neutral (non-smiling), both eyes open and mouth closed.
	 */
	NEUTRAL(0x0001),
	/**
	 * Smile with the inside of the mouth and the teeth not exposed (closed jaw).
	 */
	SMILE_CLOSED_JAW(0x0002),
	/**
	 * Smile with the inside of the mouth or the teeth exposed.
	 */
	SMILE_OPEN_JAW(0x0003),
	RAISED_EYEBROWS(0x0004),
	/**
	 * Eyes looking away from the camera.
	 */
	EYES_LOOKING_AWAY(0x0005),
	SQUINTING(0x0006),
	FROWNING(0x0007);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFaceExpression.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceExpressionTypeOf(rhValue);
			}
		}, BDIFFaceExpression.class);
	}

	private static final Map<Integer, BDIFFaceExpression> lookup = NTypes.getEnumMap(BDIFFaceExpression.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceExpressionTypeOf(rhValue));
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

	public static BDIFFaceExpression get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFaceExpression(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFaceExpressionTypeOf(HNObjectByReference rhValue);

}
