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
 * Finger position code used by the fingerprint records and AN structures.
 * <p>
 * The values are the friction ridge position codes of ANSI/NIST-ITL 1-2011, Table 8 (friction
 * ridge position codes): 0 to 19 for fingers, 20 to 38 for palms and 40 to 50 for multiple
 * fingers. ISO/IEC 19794-2 and ISO/IEC 19794-4 use these codes for the finger positions they
 * allow.
 */
public enum BDIFFPPosition implements NEnum {

	/**
	 * Unknown finger; default position of the AN structures.
	 */
	UNKNOWN(0),
	RIGHT_THUMB(1),
	RIGHT_INDEX_FINGER(2),
	RIGHT_MIDDLE_FINGER(3),
	RIGHT_RING_FINGER(4),
	RIGHT_LITTLE_FINGER(5),
	LEFT_THUMB(6),
	LEFT_INDEX_FINGER(7),
	LEFT_MIDDLE_FINGER(8),
	LEFT_RING_FINGER(9),
	LEFT_LITTLE_FINGER(10),
	PLAIN_RIGHT_THUMB(11),
	PLAIN_LEFT_THUMB(12),
	PLAIN_RIGHT_FOUR_FINGERS(13),
	PLAIN_LEFT_FOUR_FINGERS(14),
	/**
	 * Left and right thumbs, plain.
	 */
	PLAIN_THUMBS(15),
	RIGHT_EXTRA_DIGIT(16),
	LEFT_EXTRA_DIGIT(17),
	UNKNOWN_FRICTION_RIDGE(18),
	/**
	 * Entire joint image or tip.
	 */
	EJI_OR_TIP(19),
	UNKNOWN_PALM(20),
	RIGHT_FULL_PALM(21),
	RIGHT_WRITERS_PALM(22),
	LEFT_FULL_PALM(23),
	LEFT_WRITERS_PALM(24),
	RIGHT_LOWER_PALM(25),
	RIGHT_UPPER_PALM(26),
	LEFT_LOWER_PALM(27),
	LEFT_UPPER_PALM(28),
	RIGHT_OTHER(29),
	LEFT_OTHER(30),
	RIGHT_INTERDIGITAL(31),
	RIGHT_THENAR(32),
	RIGHT_HYPOTHENAR(33),
	LEFT_INTERDIGITAL(34),
	LEFT_THENAR(35),
	LEFT_HYPOTHENAR(36),
	RIGHT_GRASP(37),
	LEFT_GRASP(38),
	RIGHT_INDEX_MIDDLE_FINGERS(40),
	RIGHT_MIDDLE_RING_FINGERS(41),
	RIGHT_RING_LITTLE_FINGERS(42),
	LEFT_INDEX_MIDDLE_FINGERS(43),
	LEFT_MIDDLE_RING_FINGERS(44),
	LEFT_RING_LITTLE_FINGERS(45),
	RIGHT_INDEX_LEFT_INDEX_FINGERS(46),
	RIGHT_INDEX_MIDDLE_RING_FINGERS(47),
	RIGHT_MIDDLE_RING_LITTLE_FINGERS(48),
	LEFT_INDEX_MIDDLE_RING_FINGERS(49),
	LEFT_MIDDLE_RING_LITTLE_FINGERS(50);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFPPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPPositionTypeOf(rhValue);
			}
		}, BDIFFPPosition.class);
	}

	private static final Map<Integer, BDIFFPPosition> lookup = NTypes.getEnumMap(BDIFFPPosition.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPPositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static BDIFFPPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPPosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFPPositionTypeOf(HNObjectByReference rhValue);

}
