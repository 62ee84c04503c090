/*
 * Java counterpart of a native enumeration recording whether the subject is living, non-living or
 * unknown, where each constant holds its native integer code. The static initializer binds the
 * native type query and registers the enum with NTypeMap for conversion from native values.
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

public enum ANSubjectStatusCode implements NEnum {

	UNKNOWN(0),
	LIVING_PERSON(1),
	NON_LIVING_PERSON(2);

	/**
	 * Built before the static block runs, since static initializers execute in textual order. get
	 * resolves codes through this map, not by ordinal.
	 */
	private static final Map<Integer, ANSubjectStatusCode> lookup = NTypes.getEnumMap(ANSubjectStatusCode.class);

	static {
		Native.register(ANSubjectStatusCode.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return ANSubjectStatusCodeTypeOf(rhValue);
			}
		}, ANSubjectStatusCode.class);
	}

	/**
	 * Wraps the native type descriptor as an NType, unreferencing the raw handle if wrapping
	 * throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference hValue = new HNObjectByReference();
		NResult.check(ANSubjectStatusCodeTypeOf(hValue));
		HNObject hnValue = hValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hnValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hnValue);
			throw th;
		}
		hnValue = null;
		NObject.unref(hnValue);
		return value;
	}

	public static ANSubjectStatusCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSubjectStatusCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int ANSubjectStatusCodeTypeOf(HNObjectByReference phType);
}
