/*
 * Lists two encodings, traditional (0x00) and NIEM XML (0x01), and connects the enum to its native
 * type. Loading the class builds the lookup map, binds the native query and registers an adapter
 * with NTypeMap. get maps an integer code to a constant, and nativeTypeOf returns the NType.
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

public enum ANEncodingType implements NEnum {

	/**
	 * Unlike the other code enums here, the numbering starts at 0x00, so zero is a real code in
	 * this enum and belongs to TRADITIONAL.
	 */
	TRADITIONAL(0x00),
	NIEM_XML(0x01);

	private static final Map<Integer, ANEncodingType> lookup = NTypes.getEnumMap(ANEncodingType.class);

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANEncodingTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public static ANEncodingType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANEncodingType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANEncodingTypeTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANEncodingType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANEncodingTypeTypeOf(rhValue);
			}

		}, ANEncodingType.class);
	}

}
