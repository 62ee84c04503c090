/*
 * Enumerates geographic coordinate systems, each tied to a fixed integer code, and registers the
 * enum with the type map so native values can be mapped to constants through get.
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

public enum ANGeographicCoordinateSystem implements NEnum {

	UNSPECIFIED(0),

	AIRY(1),

	AUSTRALIAN_NATIONAL(2),

	BESSEL_1841(3),

	BESSEL_1841_NAMIBIA(4),

	CLARKE_1866(5),

	BESSEL_1880(6),

	EVEREST(7),

	FISCHER_1960(8),

	FISCHER_1968(9),

	GRS_1967(10),

	HELMERT_1906(11),

	HOUGH(12),

	INTERNATIONAL(13),

	KRASSOVSKY(14),

	MODIFIED_AIRY(15),

	MODIFIED_EVEREST(16),

	MODIFIED_FISCHER_1960(17),

	SOUTH_AMERICAN_1969(18),

	WGS_60(19),

	WGS_66(20),

	WGS_72(21),

	WGS_84(22),

	/**
	 * OTHER's code is 255 while its ordinal is 23, so codes must come from getValue and not from
	 * ordinal().
	 */
	OTHER(255);

	/**
	 * Built after the constants exist, because enum constants initialize first and the remaining
	 * static initializers then run in textual order before the following block.
	 */
	private static final Map<Integer, ANGeographicCoordinateSystem> lookup = NTypes.getEnumMap(ANGeographicCoordinateSystem.class);

	static {
		Native.register(ANGeographicCoordinateSystem.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANGeographicCoordinateSystemTypeOf(rhValue);
			}
		}, ANGeographicCoordinateSystem.class);
	}

	/**
	 * Same native type lookup as the other wrappers: the handle is unreferenced if wrapping fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANGeographicCoordinateSystemTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Resolves a native code through lookup via NTypes.getEnum instead of by position.
	 */
	public static ANGeographicCoordinateSystem get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANGeographicCoordinateSystem(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANGeographicCoordinateSystemTypeOf(HNObjectByReference rhValue);

}
