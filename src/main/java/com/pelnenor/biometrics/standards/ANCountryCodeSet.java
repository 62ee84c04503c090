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
 * Identifies the codeset used for country codes
 */
public enum ANCountryCodeSet implements NEnum {

	/**
	 * Unspecified country code set.
	 */
	UNSPECIFIED(0),
	/**
	 * ISO 3166-1 country code set.
	 */
	ISO_31661(1),
	/**
	 * GENC country code set.
	 */
	GENC(2);

	static {
		// Binds the native methods during class initialization, so ANCountryCodeSetTypeOf is
		// available before any static member is used.
		Native.register(ANCountryCodeSet.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANCountryCodeSetTypeOf(rhValue);
			}
		}, ANCountryCodeSet.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANCountryCodeSetTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// A handle is left to release only when fromHandle failed. After success hValue is
			// null.
			NObject.unref(hValue);
		}
	}

	private static native int ANCountryCodeSetTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, ANCountryCodeSet> lookup = NTypes.getEnumMap(ANCountryCodeSet.class);
	/**
	 * Gets ANCountryCodeSet by its value.
	 * @param value A value of ANCountryCodeSet to get.
	 * @return ANCountryCodeSet value with specified {@code value}.
	 */
	public static ANCountryCodeSet get(int value) {
		// Looks up by numeric code: 1 gives ISO_31661 and 2 gives GENC.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANCountryCodeSet(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
