/*
 * Mirrors the native pixel-type codes as a Java enum whose constants carry the int sent to the
 * native library, and get maps an int back to a constant through a map built from those constants.
 * Whether a type is valid or can be indexed is asked of the native side, which is bound when the
 * class initializes.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum NPixelType implements NEnum {

	UNDEFINED(0x00),
	GRAYSCALE(0x01),
	RGB(0x03);

	/**
	 * Enum constants are initialized first, so this map is built after they exist and before the
	 * static block runs.
	 */
	private static final Map<Integer, NPixelType> lookup = NTypes.getEnumMap(NPixelType.class);

	static {
		Native.register(NPixelType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPixelTypeTypeOf(rhValue);
			}
		}, NPixelType.class);
	}

	/**
	 * Same handle-ownership pattern as NPixelFormat.nativeTypeOf: the handle reaches unref only if
	 * fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPixelTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NPixelType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NPixelType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	/**
	 * Both queries pass this constant's int to the native library and return its boolean directly.
	 */
	public boolean isValid() {
		return NPixelTypeIsValid(this.value);
	}

	public boolean canBeIndexed() {
		return NPixelTypeCanBeIndexed(this.value);
	}

	private static native int NPixelTypeTypeOf(HNObjectByReference rhValue);

	private static native boolean NPixelTypeIsValid(int pixelType);


	private static native boolean NPixelTypeCanBeIndexed(int pixelType);

}
