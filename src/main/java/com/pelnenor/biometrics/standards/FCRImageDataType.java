/*
 * Maps the integer image-data-format codes used by the native biometrics library to enum constants
 * and back. Loading the enum binds its native type query to the library and registers it with
 * NTypeMap, after which nativeTypeOf can return the native NType that describes it. get turns a
 * code into its constant through a map built once from all constants, and getValue gives the code
 * back for native calls.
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

public enum FCRImageDataType implements NEnum {

	/**
	 * Codes run from 0 to 3 with no gaps. Each constant's code is what getValue passes to native
	 * calls, for example when FCRecord creates a record from an image.
	 */
	JPEG(0),
	JPEG_2000(1),
	JPEG_2000_LOSSLESS(2),
	PNG(3);

	private static final Map<Integer, FCRImageDataType> lookup = NTypes.getEnumMap(FCRImageDataType.class);

	static {
		// Static initialization runs before nativeTypeOf or get can be called, so the private
		// native method is always bound before its first use.
		Native.register(FCRImageDataType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

					@Override
					public int typeOf(HNObjectByReference rhValue) {
						return FcrImageDataTypeTypeOf(rhValue);
					}
				}, FCRImageDataType.class);
	}

	// ===========================================================
	// Public native methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FcrImageDataTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when it was not taken over
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private static native int FcrImageDataTypeTypeOf(HNObjectByReference rhValue);


	// ===========================================================
	// Public static methods
	// ===========================================================

	/**
	 * Gets enum constant for value.
	 * @param value value for getting enum
	 * @return enum for value
	 */
	public static FCRImageDataType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private int value;

	// ===========================================================
	// Private constructor
	// ===========================================================

	private FCRImageDataType(int value) {
		this.value = value;
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}
}
