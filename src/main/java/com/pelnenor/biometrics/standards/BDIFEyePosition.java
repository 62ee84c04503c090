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
 * Position (which eye) of an iris image.
 * <p>
 * The values are the eye label codes of ISO/IEC 19794-6 (eye label field): 0 undefined, 1 right
 * eye and 2 left eye. NEPosition has the same codes for UNKNOWN, RIGHT and LEFT.
 */
public enum BDIFEyePosition implements NEnum {

	UNDEFINED(0),
	RIGHT_EYE(1),
	LEFT_EYE(2);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFEyePosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifEyePositionTypeOf(rhValue);
			}
		}, BDIFEyePosition.class);
	}

	private static final Map<Integer, BDIFEyePosition> lookup = NTypes.getEnumMap(BDIFEyePosition.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifEyePositionTypeOf(rhValue));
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

	public static BDIFEyePosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFEyePosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifEyePositionTypeOf(HNObjectByReference rhValue);

}
