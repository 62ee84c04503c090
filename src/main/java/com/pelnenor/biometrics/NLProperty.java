/*
 * Maps native appearance-property bit flags to Java constants, each constant holding one bit. get
 * resolves a single value and getSet turns a mask into an EnumSet, both through a map built from
 * the constants, and the native type comes from NLPropertiesTypeOf.
 */
package com.pelnenor.biometrics;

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

public enum NLProperty implements NEnum {

	SPECIFIED(0x00000001),

	GLASSES(0x00000002),
	MUSTACHE(0x00000004),
	BEARD(0x00000008),
	TEETH_VISIBLE(0x00000010),

	BLINK(0x00000020),
	MOUTH_OPEN(0x00000040),

	LEFT_EYE_PATCH(0x00000080),
	RIGHT_EYE_PATCH(0x00000100),
	BOTH_EYE_PATCH(0x00000200),

	DARK_GLASSES(0x00000400),
	DISTORTING_CONDITION(0x00000800),
	/**
	 * The flags jump from 0x00000800 (bit 11) to 0x01000000 (bit 24), so bits 12 to 23 have no
	 * constant.
	 */
	HAT(0x01000000),
	SCARF(0x02000000),
	NO_EAR(0x04000000);

	private static final Map<Integer, NLProperty> lookup = NTypes.getEnumMap(NLProperty.class);

	private int value;

	private NLProperty(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLPropertiesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NLProperty get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Takes a combined mask. For example, 0x00000006 sets both the GLASSES (0x2) and MUSTACHE
	 * (0x4) bits, while get expects a single value.
	 */
	public static EnumSet<NLProperty> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NLProperty.class);
	}

	static {
		Native.register(NLProperty.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLPropertiesTypeOf(rhValue);
			}
		}, NLProperty.class);
	}

	private static native int NLPropertiesTypeOf(HNObjectByReference rhValue);
}
