/*
 * Mirrors the native license-type enumeration: each constant carries the int the library uses,
 * getValue supplies that int to native calls, and get maps a native int back to a constant. The
 * static block binds the type query and registers the enum with NTypeMap.
 */
package com.pelnenor.licensing;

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

public enum NLicenseType implements NEnum {

	SINGLE_COMPUTER(0),
	CONCURRENT(1),
	SIGNED(2),

	;

	/**
	 * Enum constants are constructed before this initializer runs, so the map is built over all
	 * three of them.
	 */
	private static final Map<Integer, NLicenseType> lookup = NTypes.getEnumMap(NLicenseType.class);

	private int value;

	static {
		Native.register(NLicenseType.class, NLicensing.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseTypeTypeOf(rhValue);
			}
		}, NLicenseType.class);
	}

	private static native int NLicenseTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType result = NObject.fromHandle(hValue, true, true, NType.class);
			// The wrapper now owns the handle; it is released only on failure
			hValue = null;
			return result;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NLicenseType(int value) {
		// For example, CONCURRENT stores 1, which is the value that native calls such as
		// isLicenseTypeSupported receive.
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NLicenseType get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
