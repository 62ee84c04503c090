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
 * Position of a friction ridge (finger or palm) on the hands.
 * <p>
 * The values are the friction ridge position codes (FGP) of ANSI/NIST-ITL 1-2011, Table 8
 * (friction ridge position codes): 0 to 19 for fingers, 20 to 38 for palms and 40 to 50 for
 * multiple fingers. ISO/IEC 19794-4 uses these codes for the finger positions it allows.
 * UNKNOWN_TWO_FINGERS, UNKNOWN_THREE_FINGERS and UNKNOWN_FOUR_FINGERS have no code in the
 * standard; their values, from 256 on, are outside its range.
 */
public enum NFPosition implements NEnum {

	/**
	 * Unknown single finger.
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
	/**
	 * Right thumb, plain.
	 */
	PLAIN_RIGHT_THUMB(11),
	/**
	 * Left thumb, plain.
	 */
	PLAIN_LEFT_THUMB(12),
	/**
	 * Right hand's four fingers, plain.
	 */
	PLAIN_RIGHT_FOUR_FINGERS(13),
	/**
	 * Left hand's four fingers, plain.
	 */
	PLAIN_LEFT_FOUR_FINGERS(14),
	/**
	 * Both thumbs, plain (left and right thumbs).
	 */
	PLAIN_THUMBS(15),
	RIGHT_EXTRA_DIGIT(16),
	LEFT_EXTRA_DIGIT(17),
	UNKNOWN_FRICTION_RIDGE(18),
	/**
	 * Entire joint image or tip.
	 */
	EJI_OR_TIP(19),
	/**
	 * A palm, which one unknown.
	 */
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
	/**
	 * Index fingers of both hands.
	 */
	RIGHT_INDEX_LEFT_INDEX_FINGERS(46),
	RIGHT_INDEX_MIDDLE_RING_FINGERS(47),
	RIGHT_MIDDLE_RING_LITTLE_FINGERS(48),
	LEFT_INDEX_MIDDLE_RING_FINGERS(49),
	LEFT_MIDDLE_RING_LITTLE_FINGERS(50),
	/**
	 * Two fingers, which ones unknown. Not a standard code.
	 */
	UNKNOWN_TWO_FINGERS(256),
	/**
	 * Three fingers, which ones unknown. Not a standard code.
	 */
	UNKNOWN_THREE_FINGERS(257),
	/**
	 * Four fingers, which ones unknown. Not a standard code.
	 */
	UNKNOWN_FOUR_FINGERS(258);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NFPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFPositionTypeOf(rhValue);
			}
		}, NFPosition.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NFPosition> lookup = NTypes.getEnumMap(NFPosition.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFPositionTypeOf(rhValue));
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

	public static NFPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFPosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Whether the position covers exactly two fingers (a pair of one hand, both thumbs, both index
	 * fingers, or two unknown fingers); decided from the constants alone.
	 */
	public boolean isTwoFingers() {
		switch (this) {
		case LEFT_INDEX_MIDDLE_FINGERS:
		case LEFT_MIDDLE_RING_FINGERS:
		case LEFT_RING_LITTLE_FINGERS:
		case RIGHT_INDEX_MIDDLE_FINGERS:
		case RIGHT_MIDDLE_RING_FINGERS:
		case RIGHT_RING_LITTLE_FINGERS:
		case RIGHT_INDEX_LEFT_INDEX_FINGERS:
		case PLAIN_THUMBS:
		case UNKNOWN_TWO_FINGERS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The single positions this position is made of: the fingers a multi-finger position names,
	 * n times UNKNOWN for n unknown fingers, and the position itself for a single finger, UNKNOWN or
	 * a palm. Decided from the constants alone.
	 */
	private NFPosition[] getParts() {
		switch (this) {
		case PLAIN_RIGHT_THUMB:
			return new NFPosition[] { RIGHT_THUMB };
		case PLAIN_LEFT_THUMB:
			return new NFPosition[] { LEFT_THUMB };
		case PLAIN_THUMBS:
			return new NFPosition[] { RIGHT_THUMB, LEFT_THUMB };
		case PLAIN_RIGHT_FOUR_FINGERS:
			return new NFPosition[] { RIGHT_INDEX_FINGER, RIGHT_MIDDLE_FINGER, RIGHT_RING_FINGER, RIGHT_LITTLE_FINGER };
		case PLAIN_LEFT_FOUR_FINGERS:
			return new NFPosition[] { LEFT_INDEX_FINGER, LEFT_MIDDLE_FINGER, LEFT_RING_FINGER, LEFT_LITTLE_FINGER };
		case RIGHT_INDEX_MIDDLE_FINGERS:
			return new NFPosition[] { RIGHT_INDEX_FINGER, RIGHT_MIDDLE_FINGER };
		case RIGHT_MIDDLE_RING_FINGERS:
			return new NFPosition[] { RIGHT_MIDDLE_FINGER, RIGHT_RING_FINGER };
		case RIGHT_RING_LITTLE_FINGERS:
			return new NFPosition[] { RIGHT_RING_FINGER, RIGHT_LITTLE_FINGER };
		case LEFT_INDEX_MIDDLE_FINGERS:
			return new NFPosition[] { LEFT_INDEX_FINGER, LEFT_MIDDLE_FINGER };
		case LEFT_MIDDLE_RING_FINGERS:
			return new NFPosition[] { LEFT_MIDDLE_FINGER, LEFT_RING_FINGER };
		case LEFT_RING_LITTLE_FINGERS:
			return new NFPosition[] { LEFT_RING_FINGER, LEFT_LITTLE_FINGER };
		case RIGHT_INDEX_LEFT_INDEX_FINGERS:
			return new NFPosition[] { RIGHT_INDEX_FINGER, LEFT_INDEX_FINGER };
		case RIGHT_INDEX_MIDDLE_RING_FINGERS:
			return new NFPosition[] { RIGHT_INDEX_FINGER, RIGHT_MIDDLE_FINGER, RIGHT_RING_FINGER };
		case RIGHT_MIDDLE_RING_LITTLE_FINGERS:
			return new NFPosition[] { RIGHT_MIDDLE_FINGER, RIGHT_RING_FINGER, RIGHT_LITTLE_FINGER };
		case LEFT_INDEX_MIDDLE_RING_FINGERS:
			return new NFPosition[] { LEFT_INDEX_FINGER, LEFT_MIDDLE_FINGER, LEFT_RING_FINGER };
		case LEFT_MIDDLE_RING_LITTLE_FINGERS:
			return new NFPosition[] { LEFT_MIDDLE_FINGER, LEFT_RING_FINGER, LEFT_LITTLE_FINGER };
		case UNKNOWN_TWO_FINGERS:
			return new NFPosition[] { UNKNOWN, UNKNOWN };
		case UNKNOWN_THREE_FINGERS:
			return new NFPosition[] { UNKNOWN, UNKNOWN, UNKNOWN };
		case UNKNOWN_FOUR_FINGERS:
			return new NFPosition[] { UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN };
		default:
			return new NFPosition[] { this };
		}
	}

	/**
	 * The parts of this position (see getParts) that are left to capture when the given positions
	 * are missing. A known finger that is missing is left out; for unknown fingers, which finger is
	 * missing cannot be told, so each missing position leaves out one UNKNOWN part.
	 * @param missingPositions Positions of missing fingers, or null for none.
	 */
	public NFPosition[] getAvailableParts(NFPosition[] missingPositions) {
		List<NFPosition> parts = new ArrayList<NFPosition>(Arrays.asList(getParts()));
		if (missingPositions != null) {
			for (NFPosition missing : missingPositions) {
				if (parts.contains(missing)) {
					parts.remove(missing);
				} else if (missing != null && parts.contains(UNKNOWN)) {
					parts.remove(UNKNOWN);
				}
			}
		}
		return parts.toArray(new NFPosition[parts.size()]);
	}

	private static native int NFPositionTypeOf(HNObjectByReference rhValue);

}
