/*
 * Bit flags for attributes, each constant holding a single bit so several combine into one int
 * mask. Loading the class binds its native method, registers its native type lookup with NTypeMap,
 * and builds the value-to-constant map that get and getSet read.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum NAttribute implements NEnum 
{
	/**
	 * Bits 9 to 11 and 16 to 19 and 30 are left unused, so no two constants share a bit.
	 */
	SIGN_NEUTRAL(1 << 0),
	SINGLE_VALUE(1 << 1),
	ARRAY(1 << 2),
	NULLABLE(1 << 3),

	LOCAL(1 << 4),
	GLOBAL(1 << 5),
	SET(1 << 6),
	CACHE(1 << 7),
	DEPRECATED(1 << 8),

	ABSTRACT(1 << 12),
	STATIC(1 << 13),
	PUBLIC(1 << 14),
	SEALED(1 << 15),

	MIN_VALUE(1 << 20),
	MAX_VALUE(1 << 21),
	STD_VALUES(1 << 22),
	STD_VALUES_EXCLUSIVE(1 << 23),
	NO_READ(1 << 24),
	NO_WRITE(1 << 25),
	BY_REF(1 << 26),
	RET_VALUE(1 << 27),
	DEFAULT_VALUE(1 << 28),
	OPTIONAL(1 << 29),

	/**
	 * 1 << 31 is Integer.MIN_VALUE, so any mask containing this flag is negative as an int.
	 */
	PROMOTE_VALUE(1 << 31);

	private static final Map<Integer, NAttribute> lookup;

	static {
		Native.register(NAttribute.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAttributesTypeOf(rhValue);
			}
		}, NAttribute.class);
		// Filled only after the native binding and type registration above have run.
		lookup = NTypes.getEnumMap(NAttribute.class);
	}

	private static native int NAttributesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result code goes through NResult.check before the out handle is read.
		NResult.check(NAttributesTypeOf(rhValue));
		HNObject hObject = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hObject, true, true, NType.class);
			// Ownership passes to the returned object; release the handle only on failure
			hObject = null;
			return value;
		} finally {
			NObject.unref(hObject);
		}
	}

	private int value;

	private NAttribute(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Splits a combined mask into its flags; for example, mask 9 holds the bits of SIGN_NEUTRAL
	 * (1) and NULLABLE (8).
	 */
	public static EnumSet<NAttribute> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NAttribute.class);
	}

	public static NAttribute get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
