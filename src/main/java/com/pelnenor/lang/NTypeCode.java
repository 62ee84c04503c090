/*
 * Lists the native type codes, each constant holding its integer value. get maps an int back to a
 * constant through a lookup map built from the enum. The static initializer binds the native type
 * query and registers the enum with NTypeMap, so the native type handle maps to this class.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

import java.util.Map;

public enum NTypeCode implements NEnum {

	NONE(0x00),
	OTHER(0x01),
	BYTE(0x02),
	SBYTE(0x03),
	UINT_16(0x04),
	INT_16(0x05),
	UINT_32(0x06),
	INT_32(0x07),
	UINT_64(0x08),
	INT_64(0x09),
	SINGLE(0x0A),
	DOUBLE(0x0B),
	BOOLEAN(0x0C),
	SIZE_TYPE(0x0D),
	SSIZE_TYPE(0x0E),
	POINTER(0x0F),
	RESULT(0x10),
	ACHAR(0x11),
	WCHAR(0x12),
	STRING(0x13),
	OBJECT(0x14),
	VALUE(0x15),
	ARRAY(0x16),
	TIME_SPAN(0x17),
	DATE_TIME(0x18),
	URATIONAL(0x19),
	RATIONAL(0x1A),
	COMPLEX(0x1B),
	GUID(0x1C),
	BUFFER(0x1D),
	CALLBACK(0x1E),
	ASYNC_OPERATION(0x1F),
	OBJECT_PART(0x20),
	COLLECTION(0x21),
	DICTIONARY(0x22),
	ARRAY_COLLECTION(0x23);

	private static native int NTypeCodeTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns the native type object for this enum. The handle is nulled once the result owns it,
	 * so the finally releases it only if fromHandle throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private int value;

	private NTypeCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		Native.register(NTypeCode.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTypeCodeTypeOf(rhValue);
			}
		}, NTypeCode.class);
	}

	/**
	 * Declared after the static block, so it is filled once the enum constants exist and after the
	 * registration with NTypeMap has run.
	 */
	private static final Map<Integer, NTypeCode> lookup = NTypes.getEnumMap(NTypeCode.class);

	public static NTypeCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

}
