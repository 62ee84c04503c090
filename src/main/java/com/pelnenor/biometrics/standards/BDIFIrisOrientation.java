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
 * Horizontal or vertical orientation of an iris image.
 * <p>
 * The values are the orientation codes of ISO/IEC 19794-6 (horizontal and vertical orientation
 * in the image properties): 0 undefined, 1 base and 2 flipped. ANIrisImageProperties carries the
 * same codes.
 */
public enum BDIFIrisOrientation implements NEnum {

	UNDEFINED(0),
	BASE(1),
	FLIPPED(2);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFIrisOrientation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifIrisOrientationTypeOf(rhValue);
			}
		}, BDIFIrisOrientation.class);
	}

	private static final Map<Integer, BDIFIrisOrientation> lookup = NTypes.getEnumMap(BDIFIrisOrientation.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifIrisOrientationTypeOf(rhValue));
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

	public static BDIFIrisOrientation get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFIrisOrientation(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifIrisOrientationTypeOf(HNObjectByReference rhValue);

}
