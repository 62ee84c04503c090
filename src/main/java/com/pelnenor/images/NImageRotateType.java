/*
 * Enumerates the four quarter-turn rotations with native codes 0 to 3, which are also the rotation
 * part of NImageRotateFlipType codes. A map from each code back to its constant serves get.
 * Validity is checked by a native function bound to the media library.
 */
package com.pelnenor.images;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum NImageRotateType implements NEnum {
	ROTATE_NONE(0),
	ROTATE_90(1),
	ROTATE_180(2),
	ROTATE_270(3);

	static {
		Native.register(NImageRotateType.class, NMedia.NATIVE_LIBRARY);
	}

	/**
	 * Built from the declared constants, so get resolves only the codes 0 to 3.
	 */
	private static final Map<Integer, NImageRotateType> lookup = NTypes.getEnumMap(NImageRotateType.class);

	/**
	 * Gets enumeration constant for the specified value.
	 * @param value Value to get enumeration constant for.
	 * @return Enumeration constant.
	 */
	public static NImageRotateType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NImageRotateType(int value) {
		this.value = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValue() {
		return value;
	}

	public boolean isValid() {
		// Validity is decided by the native library from the raw code.
		return NImageRotateFlipTypeRotateTypeIsValid(value);
	}

	// ==========================================================
	// Native methods
	// ==========================================================

	private static native boolean NImageRotateFlipTypeRotateTypeIsValid(int value);

}
