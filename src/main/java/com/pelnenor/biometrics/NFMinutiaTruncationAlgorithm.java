/*
 * Names the minutia truncation algorithms as constants with int codes 0 to 2. It converts codes
 * back to constants either singly through get or as an EnumSet through getSet. Loading the enum
 * builds the lookup map, binds its native method and registers the enum with NTypeMap, and
 * nativeTypeOf returns the native type descriptor.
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

import java.util.EnumSet;
import java.util.Map;

public enum NFMinutiaTruncationAlgorithm implements NEnum {

	CONVEX_HULL(0),
	CENTER_OF_MASS(1),
	QUALITY_AND_CENTER_OF_MASS(2);

	private static final Map<Integer, NFMinutiaTruncationAlgorithm> lookup = NTypes.getEnumMap(NFMinutiaTruncationAlgorithm.class);

	static {
		Native.register(NFMinutiaTruncationAlgorithm.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaTruncationAlgorithmTypeOf(rhValue);
			}
		}, NFMinutiaTruncationAlgorithm.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaTruncationAlgorithmTypeOf(rhValue));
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

	public static NFMinutiaTruncationAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Uses the same lookup as get and leaves to NTypes.getEnumSet how the int is split into
	 * constants.
	 */
	public static EnumSet<NFMinutiaTruncationAlgorithm> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NFMinutiaTruncationAlgorithm.class);
	}

	/**
	 * Fixed for each constant by the constructor and returned by getValue as the native code.
	 */
	private int value;

	private NFMinutiaTruncationAlgorithm(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int NFMinutiaTruncationAlgorithmTypeOf(HNObjectByReference rhValue);
}
