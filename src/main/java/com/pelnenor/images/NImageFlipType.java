/*
 * Represents horizontal and vertical image flips as bit values 4 and 8, convertible to and from
 * ints and sets, with a native check for whether a combination is valid.
 */
package com.pelnenor.images;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum NImageFlipType implements NEnum {

	FLIP_X(4),
	FLIP_Y(8);

	static {
		// Binds the native method below via JNA when the class is loaded.
		Native.register(NImageFlipType.class, NMedia.NATIVE_LIBRARY);
	}

	private static final Map<Integer, NImageFlipType> lookup =
			NTypes.getEnumMap(NImageFlipType.class);

	public static NImageFlipType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Decodes a combined int into the matching flags.
	 */
	public static EnumSet<NImageFlipType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NImageFlipType.class);
	}

	public static boolean isValid(EnumSet<NImageFlipType> value) {
		// Converts the set to one int before the native check.
		return NImageRotateFlipTypeFlipTypeIsValid(NTypes.getValue(value));
	}

	private int value;

	private NImageFlipType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native boolean NImageRotateFlipTypeFlipTypeIsValid(int value);
}
