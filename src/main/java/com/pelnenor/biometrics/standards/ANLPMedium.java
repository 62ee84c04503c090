/*
 * Enumerates ANLP medium codes and connects the enum to its native type. Class initialization
 * builds the lookup, binds the native TypeOf function and registers an adapter for it with
 * NTypeMap. nativeTypeOf calls that function, checks the status and wraps the handle as an NType.
 * get maps an integer code to its constant.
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

public enum ANLPMedium implements NEnum {
	UNSPECIFIED(0),
	LIPSTICK(1),
	MOISTURE(2),
	FOOD_RESIDUE(3),
	/**
	 * OTHER is code 9 at ordinal 4, so codes 4 through 8 have no constant here.
	 */
	OTHER(9);

	private static final Map<Integer, ANLPMedium> lookup = NTypes.getEnumMap(ANLPMedium.class);
	private int value;

	static {
		Native.register(ANLPMedium.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANLPMediumTypeOf(rhValue);
			}
		}, ANLPMedium.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLPMediumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue hands the handle to the wrapper, so the finally block releases it
			// only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANLPMedium get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANLPMedium(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	private static native int ANLPMediumTypeOf(HNObjectByReference rhValue);

}
