/*
 * Maps the integer codes used by the native core library to named text encodings, and lets callers
 * fetch the native type object that describes the enum. Enum constants are created first, then
 * lookup is built from them, then the static block binds the native type-of method and registers
 * it with the type map as an enum.
 */
package com.pelnenor.text;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NEncoding implements NEnum {

	DEFAULT(0),
	UTF_8(1),
	ASCII(2),
	UTF_7(3),
	UTF_16_BE(4),
	UTF_16_LE(5),
	UTF_32_BE(6),
	UTF_32_LE(7);

	/**
	 * Built once from the constants. get(int) resolves codes through it, and what it returns for a
	 * code with no constant depends on NTypes.getEnum.
	 */
	private static final Map<Integer, NEncoding> lookup = NTypes.getEnumMap(NEncoding.class);
	private int value;

	static {
		Native.register(NEncoding.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEncodingTypeOf(rhValue);
			}
		}, NEncoding.class);
	}

	public static NType nativeTypeOf() {
		NType __result;
		final com.pelnenor.jna.ptr.HNObjectByReference rhValue = new com.pelnenor.jna.ptr.HNObjectByReference();
		com.pelnenor.lang.NResult.check(NEncodingTypeOf(rhValue));
		com.pelnenor.jna.HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is left set, so the finally block still releases the
			// native reference.
			__result = (NType) NObject.fromHandle(hValue, true, true, NType.class);
			// the returned object now owns the handle
			hValue = null;
		} finally {
			com.pelnenor.lang.NObject.unref(hValue);
		}
		return __result;
	}

	private NEncoding(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NEncoding get(int value) {
		// For example, get(4) yields UTF_16_BE, the constant constructed with value 4.
		return NTypes.getEnum(value, lookup);
	}

	private static native int NEncodingTypeOf(HNObjectByReference rhValue);

}
