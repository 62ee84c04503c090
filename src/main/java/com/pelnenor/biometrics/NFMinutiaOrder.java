/*
 * Lists the minutia orderings as constants that each carry a fixed native int code, and maps codes
 * back to constants through get. Loading the enum builds the lookup map, binds its native method
 * and registers the enum with NTypeMap. nativeTypeOf returns the native type descriptor for the
 * enum.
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

public enum NFMinutiaOrder implements NEnum {

	NONE(((int) 0x00000000)),
	/**
	 * Each ascending code is one less than its descending partner, for example ANGLE_ASCENDING
	 * 0x0D and ANGLE_DESCENDING 0x0E.
	 */
	CARTESIAN_XY_ASCENDING(((int) 0x00000005)),
	CARTESIAN_XY_DESCENDING(((int) 0x00000006)),
	CARTESIAN_YX_ASCENDING(((int) 0x00000009)),
	CARTESIAN_YX_DESCENDING(((int) 0x0000000A)),
	ANGLE_ASCENDING(((int) 0x0000000D)),
	ANGLE_DESCENDING(((int) 0x0000000E)),
	POLAR_ASCENDING(((int) 0x00000011)),
	POLAR_DESCENDING(((int) 0x00000012)),
	QUALITY_ASCENDING(((int) 0x01000001)),
	QUALITY_DESCENDING(((int) 0x01000002)),
	/**
	 * The cast makes this code negative, so getValue returns -2147483648 (Integer.MIN_VALUE) for
	 * it as a Java int.
	 */
	MATCHING(((int) 0x80000000));

	private static final Map<Integer, NFMinutiaOrder> lookup = NTypes.getEnumMap(NFMinutiaOrder.class);

	static {
		Native.register(NFMinutiaOrder.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaOrderTypeOf(rhValue);
			}
		}, NFMinutiaOrder.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is released here only if wrapping it failed.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFMinutiaOrder get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFMinutiaOrder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int NFMinutiaOrderTypeOf(HNObjectByReference rhValue);
}
