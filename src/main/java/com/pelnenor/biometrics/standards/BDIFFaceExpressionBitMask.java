/*
 * Represents face expression flags from the native library as single-bit constants that can be
 * combined in one int. Loading the class binds the native type query through JNA and registers the
 * enum with NTypeMap, and nativeTypeOf wraps the native type descriptor as an NType. A lookup map
 * built at class load backs both get, for a single code, and getSet, which splits a combined int
 * into an EnumSet.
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Describes face expression as bitmask.
 */
public enum BDIFFaceExpressionBitMask implements NEnum {

	/**
	 * Specified.
	 */
	SPECIFIED(0x00000001),

	/**
	 * Neutral.
	 */
	NEUTRAL(0x00000002),

	/**
	 * Smile.
	 */
	SMILE(0x00000004),

	/**
	 * Raised brows.
	 */
	RAISED_BROWS(0x00000008),

	/**
	 * Eyes away.
	 */
	EYES_AWAY(0x00000010),

	/**
	 * Squinting.
	 */
	SQUINTING(0x00000020),

	/**
	 * Frowning.
	 */
	FROWNING(0x00000040),

	/**
	 * Vendor.
	 */
	VENDOR(0x00000080);

	static {
		Native.register(BDIFFaceExpressionBitMask.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceExpressionBitMaskTypeOf(rhValue);
			}
		}, BDIFFaceExpressionBitMask.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceExpressionBitMaskTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.<NType>fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, BDIFFaceExpressionBitMask> lookup = NTypes.<BDIFFaceExpressionBitMask>getEnumMap(BDIFFaceExpressionBitMask.class);

	/**
	 * Matches one code against lookup; a combined value such as 0x06 is a case for getSet instead.
	 */
	public static BDIFFaceExpressionBitMask get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Each constant is a distinct bit, so an int like 0x06 carries NEUTRAL (0x02) and SMILE (0x04)
	 * together; the value and the shared lookup map go to NTypes.getEnumSet to build the set.
	 */
	public static EnumSet<BDIFFaceExpressionBitMask> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, BDIFFaceExpressionBitMask.class);
	}

	private int value;

	private BDIFFaceExpressionBitMask(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Native methods.
	// ===========================================================

	private static native int BdifFaceExpressionBitMaskTypeOf(HNObjectByReference rhValue);
}
