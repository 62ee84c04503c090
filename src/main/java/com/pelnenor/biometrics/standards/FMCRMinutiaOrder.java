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

import java.util.EnumSet;
import java.util.Map;

/**
 * Defines FMcR minutia sort orders.
 */
public enum FMCRMinutiaOrder implements NEnum {

	/**
	 * No sort order.
	 */
	NONE(0),

	/**
	 * Minutiae are sorted in ascending order.
	 */
	ASCENDING(1),

	/**
	 * Minutiae are sorted in descending order.
	 */
	DESCENDING(2),

	/**
	 * Minutiae are sorted in cartesian x,y order.
	 */
	CARTESIAN_XY(4),

	/**
	 * Minutiae are sorted in cartesian y,x order.
	 */
	CARTESIAN_YX(8),

	/**
	 * Minutiae are sorted by angle.
	 */
	ANGLE(12),

	/**
	 * Minutiae are sorted in polar order.
	 */
	POLAR(16),

	/**
	 * Coordinate x or y must be extended by 256 pixels.
	 */
	X_OR_Y_COORDINATE_EXTENTION(32);

	static {
		// Binds the native methods before the callback registered next can use them.
		Native.register(FMCRMinutiaOrder.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return FmcrMinutiaOrderTypeOf(rhValue);
			}
		}, FMCRMinutiaOrder.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcrMinutiaOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Until hValue is cleared, the finally block releases the handle, so a throw here does
			// not leak it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * This is filled after the static block runs, so that block must not call get() or getSet().
	 */
	private static final Map<Integer, FMCRMinutiaOrder> LOOKUP = NTypes.getEnumMap(FMCRMinutiaOrder.class);

	private final int value;

	private FMCRMinutiaOrder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FMCRMinutiaOrder get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	/**
	 * ANGLE is 12, the same bits as CARTESIAN_XY (4) and CARTESIAN_YX (8) together. NONE is 0 and
	 * has no bits, so a mask of 12 carries the bits of three constants.
	 */
	public static EnumSet<FMCRMinutiaOrder> getSet(int value) {
		return NTypes.getEnumSet(value, LOOKUP, FMCRMinutiaOrder.class);
	}

	private static native int FmcrMinutiaOrderTypeOf(HNObjectByReference rhValue);
}
