/*
 * Maps the integer codes for dental image views to Java constants and connects the enum to its
 * native type. Loading the class binds the private native method to the biometrics library and
 * gives NTypeMap an adapter that calls it. nativeTypeOf calls the same native method to obtain an
 * NType. get turns an integer back into a constant through a map that is built once from the
 * constants.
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

public enum ANDentalImageCode implements NEnum {

	/**
	 * Codes run from 0x01 to 0x28 in steps of one, so the 40 constants leave no gaps, and 0x00 is
	 * not used.
	 */
	EXTRA_ORAL_FRONTAL_NATURAL_STATE(0x01),
	EXTRA_ORAL_FRONTAL_WITH_INCISIONS_PRESENT(0x02),
	EXTRA_ORAL_FRONTAL_LIPS_RETRACTED(0x03),
	EXTRA_ORAL_OBLIQUE_LEFT(0x04),
	EXTRA_ORAL_OBLIQUE_RIGHT(0x05),
	EXTRA_ORAL_PROFILE_LEFT(0x06),
	EXTRA_ORAL_PROFILE_RIGHT(0x07),
	INTRA_ORAL_FRONTAL_JAWS_OPEN_UPPER_TEETH(0x08),
	INTRA_ORAL_FRONTAL_JAWS_OPEN_LOWER_TEETH(0x09),
	INTRA_ORAL_FRONTAL_JAWS_OPEN_BOTH_TEETH(0x0A),
	INTRA_ORAL_FACIAL_UPPER_RIGHT_TEETH(0x0B),
	INTRA_ORAL_FACIAL_UPPER_LEFT_TEETH(0x0C),
	INTRA_ORAL_FACIAL_LOWER_RIGHT_TEETH(0x0D),
	INTRA_ORAL_FACIAL_LOWER_LEFT_TEETH(0x0E),
	INTRA_ORAL_FACIAL_BOTH_RIGHT_TEETH(0x0F),
	INTRA_ORAL_FACIAL_BOTH_LEFT_TEETH(0x10),
	INTRA_ORAL_LINGUAL_UPPER_RIGHT_TEETH(0x11),
	INTRA_ORAL_LINGUAL_UPPER_LEFT_TEETH(0x12),
	INTRA_ORAL_LINGUAL_LOWER_RIGHT_TEETH(0x13),
	INTRA_ORAL_LINGUAL_LOWER_LEFT_TEETH(0x14),
	INTRA_ORAL_LINGUAL_BOTH_RIGHT_TEETH(0x15),
	INTRA_ORAL_LINGUAL_BOTH_LEFT_TEETH(0x16),
	INTRA_ORAL_LINGUAL_UPPER_FRONT_TEETH(0x17),
	INTRA_ORAL_LINGUAL_LOWER_FRONT_TEETH(0x18),
	INTRA_ORAL_OCCLUSAL_FULL_UPPER_TEETH(0x19),
	INTRA_ORAL_OCCLUSAL_FULL_LOWER_TEETH(0x1A),
	INTRA_ORAL_OCCLUSAL_UPPER_RIGHT_TEETH(0x1B),
	INTRA_ORAL_OCCLUSAL_UPPER_LEFT_TEETH(0x1C),
	INTRA_ORAL_OCCLUSAL_LOWER_RIGHT_TEETH(0x1D),
	INTRA_ORAL_OCCLUSAL_LOWER_LEFT_TEETH(0x1E),
	INTRA_ORAL_OCCLUSAL_UPPER_FRONT_TEETH(0x1F),
	INTRA_ORAL_OCCLUSAL_LOWER_FRONT_TEETH(0x20),
	INTRA_ORAL_PALATE(0x21),
	INTRA_ORAL_TONGUE_UPPER_SURFACE(0x22),
	INTRA_ORAL_TONGUE_LOWER_AREA(0x23),
	INTRA_ORAL_CHEEK_RIGHT_INTERIOR(0x24),
	INTRA_ORAL_CHEEK_LEFT_INTERIOR(0x25),
	INTRA_ORAL_PHARYNX(0x26),
	INTRA_ORAL_LIPS_INSIDE_UPPER(0x27),
	INTRA_ORAL_LIPS_INSIDE_LOWER(0x28);

	/**
	 * Java creates the enum constants before this static field, so the map sees the full set of
	 * constants, and every call to get shares it.
	 */
	private static final Map<Integer, ANDentalImageCode> lookup = NTypes.getEnumMap(ANDentalImageCode.class);

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call writes the type handle into the holder, and its result code is handed to
		// NResult.check before the handle is read.
		NResult.check(ANDentalImageCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// If wrapping fails, the handle is released and the same exception is rethrown, so a
			// failed call does not keep the handle.
			NObject.unref(hValue);
			throw e;
		}
	}

	public static ANDentalImageCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANDentalImageCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANDentalImageCodeTypeOf(HNObjectByReference rhValue);

	static {
		// Binding comes first because the adapter registered next calls a native method that has
		// no body until JNA binds it.
		Native.register(ANDentalImageCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDentalImageCodeTypeOf(rhValue);
			}

		}, ANDentalImageCode.class);
	}

}
