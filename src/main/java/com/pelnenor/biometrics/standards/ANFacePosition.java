/*
 * Maps face-position codes 0 to 5 to enum constants and back, and links the enum to its native
 * type. The static block runs after the six constants exist: it builds lookup from them through
 * NTypes.getEnumMap, binds the native method and registers the enum with NTypeMap. get reads
 * lookup, and getValue returns a constant's code.
 */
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

public enum ANFacePosition implements NEnum {

	UNSPECIFIED(0),
	HEAD_AND_SHOULDERS(1),
	HEAD(2),
	FACE(3),
	NON_FRONTAL_HEAD(4),
	PARTIAL_FACE(5);

	private static final Map<Integer, ANFacePosition> lookup;

	static {
		lookup = NTypes.getEnumMap(ANFacePosition.class);
		Native.register(ANFacePosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFacePositionTypeOf(rhValue);
			}
		}, ANFacePosition.class);
	}

	private int value;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFacePositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * For example, get(3) returns FACE. Codes outside 0 to 5 have no entry in lookup, and the
	 * result for them is left to NTypes.getEnum.
	 */
	public static ANFacePosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANFacePosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANFacePositionTypeOf(HNObjectByReference rhValue);

}
