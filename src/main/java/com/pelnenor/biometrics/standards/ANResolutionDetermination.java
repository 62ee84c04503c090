/*
 * Java enum mirroring the native enumeration of resolution determination methods, with each
 * constant holding its native integer code. It follows the same pattern as ANRecordDataType. A
 * code-to-constant map is built when the class loads, and the static block binds the native type
 * query. It also registers that query with NTypeMap, and nativeTypeOf wraps the returned handle in
 * an NType.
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

/**
 * Enumeration of the different types of resolution determination.
 *
 */
public enum ANResolutionDetermination implements NEnum {
	/**
	 * Codes run from 1 to 6, unlike the zero-based codes of ANRecordDataType, so 0 is not one of
	 * these constants' codes.
	 */
	FLATBED_SCANNER(1),FIXED_RESOLUTION_DEVICE(2),RULER(3),STANDARD_FORM(4),HUMAN(5),AUTOMATED_PROCESS(6);

	private static native int ANResolutionDeterminationTypeOf(HNObjectByReference rhValue);

	/**
	 * Built once when the class loads, after the constants exist; get reads codes through this
	 * map.
	 */
	private static final Map<Integer, ANResolutionDetermination> lookup = NTypes.getEnumMap(ANResolutionDetermination.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing native result code becomes an exception here, before any handle is wrapped.
		NResult.check(ANResolutionDeterminationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANResolutionDetermination get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		Native.register(ANResolutionDetermination.class, NBiometrics.NATIVE_LIBRARY);
		// Hands NTypeMap a callback that runs the same native query as nativeTypeOf, paired with
		// this enum class.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANResolutionDeterminationTypeOf(rhValue);
			}
		}, ANResolutionDetermination.class);
	}

	private int value;

	private ANResolutionDetermination(int value) {
		this.value = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValue() {
		// Returns the code given in the constant's declaration, for example 5 for HUMAN.
		return value;
	}

}
