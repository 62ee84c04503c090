/*
 * Lists every combination of a quarter-turn rotation with a flip, plus UNSPECIFIED, and each
 * constant carries the int code used by the native library. In the codes, rotation is the step
 * count from 0 to 3, and each flip adds a multiple of 4: X adds 4, Y adds 8 and XY adds 12. For
 * example, ROTATE_90_FLIP_X is 1 + 4 = 5. Building, validating, minimising and splitting a
 * combination are done natively by passing the code, and every int result is mapped back to a
 * constant through the lookup built from these constants.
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
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;
import java.util.Map;

public enum NImageRotateFlipType implements NEnum {
	ROTATE_NONE_FLIP_NONE(0),
	ROTATE_90_FLIP_NONE(1),
	ROTATE_180_FLIP_NONE(2),
	ROTATE_270_FLIP_NONE(3),
	ROTATE_NONE_FLIP_X(4),
	ROTATE_90_FLIP_X(5),
	ROTATE_180_FLIP_X(6),
	ROTATE_270_FLIP_X(7),
	ROTATE_NONE_FLIP_Y(8),
	ROTATE_90_FLIP_Y(9),
	ROTATE_180_FLIP_Y(10),
	ROTATE_270_FLIP_Y(11),
	ROTATE_NONE_FLIP_XY(12),
	ROTATE_90_FLIP_XY(13),
	ROTATE_180_FLIP_XY(14),
	ROTATE_270_FLIP_XY(15),
	/**
	 * As a Java int, 0xffffffff is -1, so get(-1) yields UNSPECIFIED.
	 */
	UNSPECIFIED(0xffffffff);

	/**
	 * This static field is initialised before the static block that follows it, so the lookup is
	 * ready before native registration.
	 */
	private static final Map<Integer, NImageRotateFlipType> lookup = NTypes.getEnumMap(NImageRotateFlipType.class);

	static {
		Native.register(NImageRotateFlipType.class, NMedia.NATIVE_LIBRARY);
		// Only a type-of callback is registered here, through addEnum, with no handle factory.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageRotateFlipTypeTypeOf(rhValue);
			}
		}, NImageRotateFlipType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageRotateFlipTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * Gets enumeration constant for the specified value.
	 * @param value Value to get enumeration constant for.
	 * @return Enumeration constant.
	 */
	public static NImageRotateFlipType get(int value) {
		// The int is resolved through the map built from the declared constants.
		return NTypes.getEnum(value, lookup);
	}

	public static NImageRotateFlipType create(NImageRotateType rotate, EnumSet<NImageFlipType> flip) {
		if (rotate == null) {
			throw new NullPointerException("rotate");
		} else if (flip == null) {
			throw new NullPointerException("flip");
		}
		IntByReference rValue = new IntByReference();
		// The flip set is folded into a single int by NTypes.getValue, and the native side
		// combines it with the rotation code.
		NResult.check(NImageRotateFlipTypeCreate(rotate.getValue(), NTypes.getValue(flip), rValue));
		return get(rValue.getValue());
	}

	private int value;

	private NImageRotateFlipType(int value) {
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
		// Validity is decided natively from the raw code, including UNSPECIFIED's -1.
		return NImageRotateFlipTypeIsValid(value);
	}

	public NImageRotateFlipType minimizeRotation() {
		// The native function returns a new code, which is turned back into a constant through
		// get.
		return NImageRotateFlipType.get(NImageRotateFlipTypeMinimizeRotation(value));
	}

	public NImageRotateFlipType minimizeFlip() {
		return NImageRotateFlipType.get(NImageRotateFlipTypeMinimizeFlip(value));
	}

	public NImageRotateType getRotateType() {
		return NImageRotateType.get(NImageRotateFlipTypeGetRotateType(value));
	}

	public EnumSet<NImageFlipType> getFlipType() {
		// The native result is a flag value, which NImageFlipType.getSet decodes into a set.
		return NImageFlipType.getSet(NImageRotateFlipTypeGetFlipType(value));
	}

	// ==========================================================
	// Native methods
	// ==========================================================

	private static native int NImageRotateFlipTypeTypeOf(HNObjectByReference rhValue);

	private static native int NImageRotateFlipTypeCreate(int rotate, int flip, IntByReference rValue);

	private static native boolean NImageRotateFlipTypeIsValid(int value);

	private static native int NImageRotateFlipTypeMinimizeRotation(int value);

	private static native int NImageRotateFlipTypeMinimizeFlip(int value);

	private static native int NImageRotateFlipTypeGetRotateType(int value);

	private static native int NImageRotateFlipTypeGetFlipType(int value);

}
