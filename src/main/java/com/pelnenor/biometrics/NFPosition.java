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
 * Only the constants the tree names are declared. The tree gives none of their native values:
 * they are chosen plainly here, UNKNOWN at 0, then the ten fingers from the right thumb to the
 * left little finger (1 to 10), then the multi-finger and palm positions in order.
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
	 * Both thumbs, plain.
	 */
	PLAIN_THUMBS(11),
	/**
	 * Right hand's four fingers, plain.
	 */
	PLAIN_RIGHT_FOUR_FINGERS(12),
	/**
	 * Left hand's four fingers, plain.
	 */
	PLAIN_LEFT_FOUR_FINGERS(13),
	RIGHT_INDEX_MIDDLE_FINGERS(14),
	RIGHT_MIDDLE_RING_FINGERS(15),
	RIGHT_RING_LITTLE_FINGERS(16),
	LEFT_INDEX_MIDDLE_FINGERS(17),
	LEFT_MIDDLE_RING_FINGERS(18),
	LEFT_RING_LITTLE_FINGERS(19),
	/**
	 * Index fingers of both hands.
	 */
	RIGHT_INDEX_LEFT_INDEX_FINGERS(20),
	RIGHT_INDEX_MIDDLE_RING_FINGERS(21),
	RIGHT_MIDDLE_RING_LITTLE_FINGERS(22),
	LEFT_INDEX_MIDDLE_RING_FINGERS(23),
	LEFT_MIDDLE_RING_LITTLE_FINGERS(24),
	/**
	 * Two fingers, which ones unknown.
	 */
	UNKNOWN_TWO_FINGERS(25),
	/**
	 * Three fingers, which ones unknown.
	 */
	UNKNOWN_THREE_FINGERS(26),
	/**
	 * Four fingers, which ones unknown.
	 */
	UNKNOWN_FOUR_FINGERS(27),
	/**
	 * A palm, which one unknown.
	 */
	UNKNOWN_PALM(28);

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
				} else if (missing != null && parts.contains(UNKNOWN) && parts.size() > 1) {
					parts.remove(UNKNOWN);
				}
			}
		}
		return parts.toArray(new NFPosition[parts.size()]);
	}

	private static native int NFPositionTypeOf(HNObjectByReference rhValue);

}
