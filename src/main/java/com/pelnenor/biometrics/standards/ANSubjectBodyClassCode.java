/*
 * Java counterpart of a native enumeration classifying a subject's body, where each constant holds
 * the integer code used by the native library. The static initializer binds the native type query
 * and registers the enum with NTypeMap, so native codes can be mapped back to these constants.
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

public enum ANSubjectBodyClassCode implements NEnum {

	UNSPECIFIED(0),
	NATURAL_TISSUE(1),
	DECOMPOSED(2),
	SKELETAL(3);

	/**
	 * Built during class initialization before the static block runs, since static initializers
	 * execute in textual order. get resolves codes through this map, not by ordinal.
	 */
	private static final Map<Integer, ANSubjectBodyClassCode> lookup = NTypes.getEnumMap(ANSubjectBodyClassCode.class);

	static {
		Native.register(ANSubjectBodyClassCode.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return ANSubjectBodyClassCodeTypeOf(rhValue);
			}
		}, ANSubjectBodyClassCode.class);
	}

	/**
	 * Wraps the native type descriptor as an NType, unreferencing the raw handle if wrapping
	 * throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(ANSubjectBodyClassCodeTypeOf(hType));
		HNObject hValue = hType.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	public static ANSubjectBodyClassCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSubjectBodyClassCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int ANSubjectBodyClassCodeTypeOf(HNObjectByReference phType);
}
