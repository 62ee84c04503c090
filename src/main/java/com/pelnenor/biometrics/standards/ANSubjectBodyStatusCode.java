/*
 * Java counterpart of a native enumeration describing whether a subject's body is whole or a
 * fragment, where each constant holds its native integer code. The static initializer binds the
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

public enum ANSubjectBodyStatusCode implements NEnum {

	UNSPECIFIED(0),
	WHOLE(1),
	FRAGMENT(2);

	/**
	 * Initialized before the static block below, because static initializers run in textual order.
	 * get looks codes up here, not by ordinal.
	 */
	private static final Map<Integer, ANSubjectBodyStatusCode> lookup = NTypes.getEnumMap(ANSubjectBodyStatusCode.class);

	static {
		Native.register(ANSubjectBodyStatusCode.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return ANSubjectBodyStatusCodeTypeOf(rhValue);
			}
		}, ANSubjectBodyStatusCode.class);
	}

	/**
	 * Returns the native type descriptor as an NType, releasing the raw handle if wrapping throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(ANSubjectBodyStatusCodeTypeOf(hType));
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

	public static ANSubjectBodyStatusCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSubjectBodyStatusCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int ANSubjectBodyStatusCodeTypeOf(HNObjectByReference phType);
}
