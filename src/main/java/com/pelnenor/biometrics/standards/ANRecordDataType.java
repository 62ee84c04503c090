/*
 * Java enum mirroring a native enumeration of record data types, where each constant carries the
 * integer code the native library uses. At class load the constants are built, then the lookup
 * map, then the static block, which binds the native method and registers a type query callback
 * with NTypeMap. get turns a code back into a constant through the map, and nativeTypeOf asks the
 * library for the type descriptor.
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

/**
 * Enumeration of record data types.
 *
 */
public enum ANRecordDataType implements NEnum {
	/**
	 * Binary data.
	 */
	BINARY(0),
	/**
	 * Ascii data.
	 */
	ASCII(1),
	/**
	 * Ascii and binary data.
	 */
	ASCII_BINARY(2);

	private static native int ANRecordDataTypeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, ANRecordDataType> lookup = NTypes.getEnumMap(ANRecordDataType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// NResult.check turns a failing native result code into an exception before the handle is
		// read.
		NResult.check(ANRecordDataTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue still holds the handle and it is released here; on
			// success hValue was cleared above, so the returned object keeps the handle.
			NObject.unref(hValue);
		}
	}

	public static ANRecordDataType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		// Binds this class's native declaration to the biometrics library, so
		// ANRecordDataTypeTypeOf can be called by nativeTypeOf and by the callback below.
		Native.register(ANRecordDataType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRecordDataTypeTypeOf(rhValue);
			}
		}, ANRecordDataType.class);
	}

	private int value;

	private ANRecordDataType(int value) {
		this.value = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValue() {
		return value;
	}

}
