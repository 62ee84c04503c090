/*
 * Maps operating-system families between Java enum constants and the integer codes the native
 * library uses, and asks the native side which family the process runs on. The static initializer
 * binds the native methods and builds the code lookup, so it has run before get, getSet or
 * getCurrent can be called.
 */
package com.pelnenor.util;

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

public enum NOSFamily implements NEnum {

	/**
	 * Each code is a distinct power of two, so families combined with OR stay separable, e.g.
	 * WINDOWS | LINUX = 1 | 32 = 33.
	 */
	WINDOWS(1),
	WINDOWS_CE(2),
	WINDOWS_PHONE(4),
	MAC_OS_X(8),
	IOS(16),
	LINUX(32),
	EMBEDDED_LINUX(64),
	ANDROID(128),
	UNIX(256)
	;

	private static final Map<Integer, NOSFamily> lookup;

	private int value;

	private NOSFamily(int value) {
		this.value = value;
	}

	static {
		Native.register(NOSFamily.class, NCore.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NOSFamilyTypeOf(rhValue);
			}
		}, NOSFamily.class);

		lookup = NTypes.getEnumMap(NOSFamily.class);
	}

	@Override
	public int getValue() {
		return value;
	}

	public static EnumSet<NOSFamily> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NOSFamily.class);
	}

	public static NOSFamily get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NOSFamilyTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			success = true;
			return value;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * The native call returns the family code itself rather than a result code, and get translates
	 * it through lookup.
	 */
	public static NOSFamily getCurrent() {
		return get(NOSFamilyGetCurrent());
	}

	private static native int NOSFamilyTypeOf(HNObjectByReference rhValue);

	private static native int NOSFamilyGetCurrent();

}
