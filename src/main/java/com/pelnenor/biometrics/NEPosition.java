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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Position of an eye (iris).
 * <p>
 * The values of UNKNOWN, RIGHT and LEFT are the eye label codes of ISO/IEC 19794-6 (eye label
 * field): 0 undefined, 1 right eye, 2 left eye. BOTH has no code there (see its note).
 */
public enum NEPosition implements NEnum {

	/**
	 * Eye position not known.
	 */
	UNKNOWN(0),
	/**
	 * Right eye.
	 */
	RIGHT(1),
	/**
	 * Left eye.
	 */
	LEFT(2),
	/**
	 * Both eyes. Not a standard code: ISO/IEC 19794-6 labels one eye per image and defines
	 * only 0 to 2, so 3 is a value of this enum alone.
	 */
	BOTH(3);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NEPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEPositionTypeOf(rhValue);
			}
		}, NEPosition.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NEPosition> lookup = NTypes.getEnumMap(NEPosition.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEPositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static NEPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NEPosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * The single eyes this position is made of, right eye first, without the missing ones: BOTH
	 * gives RIGHT and LEFT, any other position gives itself. Decided from the constants alone.
	 * @param missingPositions Positions of missing eyes, or null for none.
	 */
	public NEPosition[] getAvailableParts(NEPosition[] missingPositions) {
		List<NEPosition> parts = new ArrayList<NEPosition>();
		if (this == BOTH) {
			parts.add(RIGHT);
			parts.add(LEFT);
		} else {
			parts.add(this);
		}
		if (missingPositions != null) {
			parts.removeAll(Arrays.asList(missingPositions));
		}
		return parts.toArray(new NEPosition[parts.size()]);
	}

	private static native int NEPositionTypeOf(HNObjectByReference rhValue);

}
