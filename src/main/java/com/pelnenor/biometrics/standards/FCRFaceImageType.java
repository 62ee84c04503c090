/*
 * Maps the integer face-image-type codes used by the native biometrics library to enum constants
 * and back. Loading the enum binds its native type query and registers it with NTypeMap.
 * nativeTypeOf wraps the native type handle as an NType, get resolves a code through a map built
 * from the constants, and getValue returns a constant's code.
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

public enum FCRFaceImageType implements NEnum {

	BASIC(0),
	FULL_FRONTAL(1),
	TOKEN_FRONTAL(2),
	OTHER(3),
	POST_PROCESSED_FRONTAL(4),
	/**
	 * The 3D constants take codes 128 to 130, each being its 2D counterpart's code plus 128, so
	 * the codes are not contiguous and are resolved through the lookup map rather than by ordinal.
	 */
	BASIC_3D(128),
	FULL_FRONTAL_3D(129),
	TOKEN_FRONTAL_3D(130);

	/**
	 * An enum's static fields are initialized after its constants, so this map is built once every
	 * constant exists.
	 */
	private static final Map<Integer, FCRFaceImageType> lookup = NTypes.getEnumMap(FCRFaceImageType.class);

	static {
		Native.register(FCRFaceImageType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

					@Override
					public int typeOf(HNObjectByReference rhValue) {
						return FcrFaceImageTypeTypeOf(rhValue);
					}
				}, FCRFaceImageType.class);
	}

	// ===========================================================
	// Public native methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FcrFaceImageTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// Once fromHandle returns, the NType owns the handle; clearing hValue below keeps the
		// finally block from releasing it a second time.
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

	private static native int FcrFaceImageTypeTypeOf(HNObjectByReference rhValue);


	// ===========================================================
	// Public static methods
	// ===========================================================

	/**
	 * Gets enum constant for value.
	 * @param value value for getting enum
	 * @return enum for value
	 */
	public static FCRFaceImageType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private int value;

	// ===========================================================
	// Private constructor
	// ===========================================================

	private FCRFaceImageType(int value) {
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
