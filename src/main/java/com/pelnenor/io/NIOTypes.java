/*
 * Registers native type lookups for byte order and for the I/O enums, returns them as NType
 * values, and converts ByteOrder to and from the integers 0 and 1. Registration runs in the static
 * initializer, before any method here can be called.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.nio.ByteOrder;

/**
 * Static helper class for native I/O type information and byte order conversions.
 */
public final class NIOTypes {

	static {
		Native.register(NIOTypes.class, NCore.NATIVE_LIBRARY);
		// ByteOrder is mapped to the byte-order type function, separate from the shared one below.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NByteOrderTypeOf(rhValue);
			}
		}, ByteOrder.class);
		// One type function serves NIOTypes and the four enum classes listed.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NIOTypesTypeOf(rhValue);
			}
		}, NIOTypes.class, NSeekOrigin.class, NFileMode.class, NFileAccess.class, NFileShare.class);
	}

	/** Returns {@link NType} value of ByteOrder type */
	public static NType byteOrderNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NByteOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue hands the handle to the returned NType, so the finally block
			// unreferences it only when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/** Returns {@link NType} value of NIOTypes type */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIOTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NIOTypes() {
	}

	/**
	 * LITTLE_ENDIAN maps to 0 and BIG_ENDIAN to 1, while null throws NullPointerException.
	 */
	public static int getValue(ByteOrder value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		if (value == ByteOrder.LITTLE_ENDIAN) {
			return 0;
		} else if (value == ByteOrder.BIG_ENDIAN) {
			return 1;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Inverse of getValue: 1 gives BIG_ENDIAN, and any value other than 0 or 1, such as 2, throws
	 * UnsupportedOperationException.
	 */
	public static ByteOrder getByteOrder(int value) {
		switch (value) {
		case 0: return ByteOrder.LITTLE_ENDIAN;
		case 1: return ByteOrder.BIG_ENDIAN;
		default: throw new UnsupportedOperationException();
		}
	}

	// ==========================================================================
	// Native Methods
	// ==========================================================================

	private static native int NByteOrderTypeOf(HNObjectByReference rhValue);
	private static native int NIOTypesTypeOf(HNObjectByReference rhValue);
}
