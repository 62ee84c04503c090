package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NIntType;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 * Represents a version range defined by <tt>from</tt> and <tt>to</tt>
 * {@link NVersion} values, packed into a single integer with <tt>from</tt> in
 * the upper 16 bits and <tt>to</tt> in the lower 16 bits.
 */
public final class NVersionRange implements NIntType {

	static {
		// Registers the native methods below and maps NVersionRange to its native type, so this
		// must run before any native call in the class.
		Native.register(NVersionRange.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVersionRangeTypeOf(rhValue);
			}
		}, NVersionRange.class);
	}

	/**
	 * Returns the native type descriptor for NVersionRange; a native error surfaces through
	 * NResult.check.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVersionRangeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared once the NType wraps the handle, so the finally block only unrefs it when
			// fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Packed range with the from version in the upper 16 bits and the to version in the lower 16
	 * bits.
	 */
	private int value;

	/**
	 * Constructs an <tt>NVersionRange</tt> instance with <tt>From</tt> and
	 * <tt>To</tt> version value 0.0.
	 */
	public NVersionRange() {
		this.value = 0;
	}

	/**
	 * Constructs an <tt>NVersionRange</tt> instance using the specified integer
	 * value.
	 * 
	 * @param value
	 *            Version range value represented as integer number.
	 */
	public NVersionRange(int value) {
		// The int is taken as already packed, and nothing checks that from comes before to.
		this.value = value;
	}

	/**
	 * Constructs an <tt>NVersionRange</tt> instance using the specified <tt>from</tt>
	 * and <tt>to</tt> {@link NVersion} values.
	 * 
	 * @param from
	 *            Minimum version.
	 * @param to
	 *            Maximum version.
	 */
	public NVersionRange(NVersion from, NVersion to) {
		// Example: from 1.0 (0x0100) and to 2.5 (0x0205) give 0x01000205. A null argument throws
		// NullPointerException.
		value = from.getValue() << 16 | (to.getValue() & 0xFFFF);
	}

	public NVersion getFrom() {
		// The shift brings the from half down, and the short cast drops everything above 16 bits.
		return new NVersion((short) (value >> 16));
	}

	public NVersion getTo() {
		// The short cast keeps only the lower 16 bits, which hold the to version.
		return new NVersion((short) value);
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Containment is decided natively on the packed values. A null argument throws
	 * NullPointerException.
	 */
	public boolean contains(NVersion value) {
		return NVersionRangeContains(this.value, value.getValue());
	}

	public boolean contains(NVersionRange value) {
		return NVersionRangeContainsRange(this.value, value.value);
	}

	public boolean intersectsWith(NVersionRange value) {
		return NVersionRangeIntersectsWith(this.value, value.value);
	}

	public NVersionRange intersect(NVersionRange value) {
		return intersect(this, value);
	}

	/**
	 * Uses only its two arguments and not this. The result is a new instance, and neither input
	 * changes.
	 */
	public NVersionRange intersect(NVersionRange value1, NVersionRange value2) {
		return new NVersionRange(NVersionRangeIntersect(value1.value, value2.value));
	}

	/**
	 * Compares this <tt>NVersionRange</tt> object to the specified object. The
	 * result is <tt>true</tt> if and only if the argument is not <tt>null</tt>
	 * and is a <tt>NVersionRange</tt> object that represents same version range
	 * as this object.
	 *
	 * @param obj
	 *            the object to compare this <tt>NVersionRange</tt> object
	 *            against.
	 * @return <tt>true</tt> if the <tt>NVersionRange</tt> objects represent the
	 *         same version range; otherwise <tt>false</tt>.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NVersionRange) {
			NVersionRange other = (NVersionRange) obj;
			return (value == other.value);
		} else {
			return false;
		}
	}

	/**
	 * Returns a hash code value for this <tt>NVersionRange</tt> object.
	 *
	 * @see java.lang.Object#hashCode
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + value;
		return result;
	}

	/**
	 * Returns a string representation of this <tt>NVersionRange</tt> object.
	 * 
	 * @return A <tt>String</tt> that represents this <tt>NVersionRange</tt>
	 *         object.
	 */
	@Override
	public final String toString() {
		return toString(null);
	}

	/**
	 * Returns a string representation of this <tt>NVersionRange</tt> object
	 * using the specified format.
	 * 
	 * @param format
	 *            Format string. <b>null</b> indicates using default format.
	 * @return A string representation of this <tt>NVersionRange</tt> formatted
	 *         as specified.
	 */
	public final String toString(String format) {
		NStringWrapper formatWrapper = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			// The native side allocates the result string, which is copied into a Java String and
			// then freed below.
			NResult.check(NVersionRangeToStringN(value, formatWrapper.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			formatWrapper.dispose();
		}
	}

	private static native boolean NVersionRangeContains(int range, short version);

	private static native boolean NVersionRangeContainsRange(int range, int other);

	private static native boolean NVersionRangeIntersectsWith(int range, int other);

	private static native int NVersionRangeIntersect(int range1, int range2);

	private static native int NVersionRangeToStringN(int value, HNString format, HNStringByReference rhValue);

	private static native int NVersionRangeTypeOf(HNObjectByReference rhValue);

}
