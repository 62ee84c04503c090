/*
 * Maps the native database value-type codes to Java enum constants and exposes the native type
 * descriptor. Loading the class binds its native function to the NBiometrics library, which loads
 * that library first, and registers the enum with NTypeMap through a callback. nativeTypeOf
 * fetches a type handle, checks the result code, then hands the handle to the returned NType.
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

import java.util.Map;

/**
 * This enumeration lists the supported database value types.
 */
public enum NDBType implements NEnum {

	/**
	 * No data type.
	 */
	NONE(0),
	/**
	 * String data type.
	 */
	STRING(1),
	/**
	 * Integer data type.
	 */
	INTEGER(2),
	/**
	 * Blob data type.
	 */
	BLOB(4);

	/**
	 * Built once from the constants' codes so that get can resolve a raw integer such as 4 to
	 * BLOB.
	 */
	private static final Map<Integer, NDBType> lookup = NTypes.<NDBType> getEnumMap(NDBType.class);

	static {
		Native.register(NDBType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference type) {
				return NDBTypeTypeOf(type);
			}
		}, NDBType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference type = new HNObjectByReference();
		NResult.check(NDBTypeTypeOf(type));
		HNObject ref = null;
		try {
			ref = type.getValue();
			NType value = NObject.fromHandle(ref, true, true, NType.class);
			// Ownership of the handle passed to the returned object
			ref = null;
			return value;
		} finally {
			// Releases the handle only when wrapping threw before ownership moved; after success
			// ref is null.
			NObject.unref(ref);
		}
	}

	private static native int NDBTypeTypeOf(HNObjectByReference type);

	private int value;

	public static NDBType get(int value) {
		return NTypes.<NDBType> getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

	private NDBType(int value) {
		this.value = value;
	}

}
