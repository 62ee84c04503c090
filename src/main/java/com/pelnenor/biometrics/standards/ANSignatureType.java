/*
 * Lists the two signature kinds with integer codes, SUBJECT 0 and OFFICIAL 1, and maps codes back
 * to constants. The static block binds the native type-of function and registers the enum with
 * NTypeMap. nativeTypeOf wraps that function's handle as an NType. get(int) resolves codes through
 * a map built once from the constants.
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

public enum ANSignatureType implements NEnum {

	SUBJECT(0),

	OFFICIAL(1);

	static {
		Native.register(ANSignatureType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSignatureTypeTypeOf(rhValue);
			}
		}, ANSignatureType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSignatureTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, the handle is unreferenced before rethrowing.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Static fields initialize in source order after the constants and the static block, so lookup
	 * is filled from fully built constants, and get depends on it.
	 */
	private static final Map<Integer, ANSignatureType> lookup = NTypes
			.getEnumMap(ANSignatureType.class);

	public static ANSignatureType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Holds the code that getValue reports, for example 1 for OFFICIAL.
	 */
	private int value;

	private ANSignatureType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANSignatureTypeTypeOf(HNObjectByReference rhValue);
}
