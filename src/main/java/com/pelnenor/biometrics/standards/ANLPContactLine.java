/*
 * Enumerates ANLP contact line codes and links the enum to its native type. Class initialization
 * builds the lookup, binds the native TypeOf function and registers an adapter with NTypeMap.
 * nativeTypeOf queries the function and wraps the result as an NType. get turns a stored code back
 * into a constant.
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

public enum ANLPContactLine implements NEnum {
	UNSPECIFIED(0),
	LINEAR_CONTACT_LINE(1),
	CURVED_CONTACT_LINE(2),
	/**
	 * Each code here equals its ordinal (0 to 3). Callers should still go through getValue and
	 * get, not ordinal().
	 */
	MIXED_SHAPE_CONTACT_LINE(3);

	private static final Map<Integer, ANLPContactLine> lookup = NTypes.getEnumMap(ANLPContactLine.class);
	private int value;

	static {
		Native.register(ANLPContactLine.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANLPContactLineTypeOf(rhValue);
			}
		}, ANLPContactLine.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLPContactLineTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * get consults lookup, which NTypes.getEnumMap built once from this class's constants.
	 */
	public static ANLPContactLine get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANLPContactLine(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	private static native int ANLPContactLineTypeOf(HNObjectByReference rhValue);

}
