/*
 * Maps native module option bit flags to enum constants in both directions through a map keyed by
 * each constant's int value, and exposes the native type descriptor for these options.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum NModuleOption implements NEnum {

	/**
	 * Each constant is a distinct single bit, so options combine by OR; for example, DEBUG with
	 * LIB is 0x21.
	 */
	DEBUG(0x00000001),
	PROTECTED(0x00000002),
	UNICODE(0x00000004),
	NOANSIFUNC(0x00000008),
	NOUNICODE(0x00000010),
	LIB(0x00000020),
	EXE(0x00000040);

	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NModuleOptionsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	/**
	 * Built by NTypes.getEnumMap from the constants; getSet and get decode incoming ints with it.
	 */
	private static final Map<Integer, NModuleOption> lookup = NTypes.getEnumMap(NModuleOption.class);

	private int value;

	private NModuleOption(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Decodes a native bit mask into a set of constants using the lookup map.
	 */
	public static EnumSet<NModuleOption> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NModuleOption.class);
	}

	public static NModuleOption get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NModuleOptionsTypeOf(HNObjectByReference rhValue);

	static {
		// Binds the native type query before it is registered with NTypeMap.addEnum.
		Native.register(NModuleOption.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NModuleOptionsTypeOf(rhValue);
			}
		}, NModuleOption.class);
	}

}
