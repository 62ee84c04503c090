package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NShortType;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 * Represents version information that includes the major and minor version
 * format <tt>M.m</tt> where major version <tt>M</tt> can be in range of -128 to
 * +127 and minor version <tt>m</tt> can be in range of -128 to +127.
 */
public final class NVersion implements NShortType, Comparable<NVersion> {

	static {
		// Registers the native methods below and maps NVersion to its native type, so this must
		// run before any native call in the class.
		Native.register(NVersion.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addShortType(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVersionTypeOf(rhValue);
			}
		}, NVersion.class);
	}

	/**
	 * Returns the native type descriptor for NVersion; a native error surfaces through
	 * NResult.check.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVersionTypeOf(rhValue));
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
	 * Packed version with the signed major in the high byte and the signed minor in the low byte.
	 */
	private short value;

	/**
	 * Constructs new <tt>NVersion</tt> object with version value 0.0.
	 */
	public NVersion() {
		this.value = 0;
	}

	/**
	 * Constructs new <tt>NVersion</tt> object with given version value.
	 * 
	 * @param value
	 *            Version value.
	 */
	public NVersion(short value) {
		this.value = value;
	}

	/**
	 * Constructs new <tt>NVersion</tt> object with given major and minor
	 * version.
	 * 
	 * @param major
	 *            Major version object.
	 * @param minor
	 *            Minor version object.
	 */
	public NVersion(int major, int minor) {
		// Both parts must fit a signed byte, because each gets only 8 bits of the short.
		if (major < Byte.MIN_VALUE || major > Byte.MAX_VALUE) {
			throw new IllegalArgumentException("major");
		}
		if (minor < Byte.MIN_VALUE || minor > Byte.MAX_VALUE) {
			throw new IllegalArgumentException("minor");
		}
		// Example: major 1 and minor 2 give 0x0102, which is 258.
		this.value = (short) ((major << 8) | (minor & 0xFF));
	}

	/**
	 * Major part of the version.
	 * 
	 * @return Major part of the version.
	 */
	public int getMajor() {
		// The arithmetic shift and the byte cast keep the sign, so a high byte of 0xFF reads back
		// as -1.
		return (byte) (value >> 8);
	}

	/**
	 * Minor part of the version.
	 * 
	 * @return Minor part of the version.
	 */
	public int getMinor() {
		// The byte cast keeps only the low 8 bits, read as signed.
		return (byte) value;
	}

	/**
	 * Gets the version value.
	 * 
	 * @return Version value.
	 */
	@Override
	public short getValue() {
		return value;
	}

	/**
	 * Returns a hash code value for this <tt>NVersion</tt> object.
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
	 * Compares this <tt>NVersion</tt> object to the specified object. The
	 * result is <tt>true</tt> if and only if the argument is not <tt>null</tt>
	 * and is a <tt>NVersion</tt> object that represents same version as this
	 * object.
	 *
	 * @param obj
	 *            the object to compare this <tt>NVersion</tt> object against.
	 * @return <tt>true</tt> if the <tt>NVersion</tt> objects represent the same
	 *         version; <tt>false</tt> otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NVersion) {
			NVersion other = (NVersion) obj;
			return (value == other.value);
		} else {
			return false;
		}
	}

	/**
	 * Returns a string representation of this <tt>NVersion</tt> object.
	 * 
	 * @return A <tt>String</tt> that represents this <tt>NVersion</tt> object.
	 */
	@Override
	public final String toString() {
		return toString(null);
	}

	/**
	 * Returns a string representation of this <tt>NVersion</tt> object using
	 * the specified format.
	 * 
	 * @param format
	 *            Format string. <b>null</b> indicates using default format.
	 * @return A string representation of this <tt>NVersion</tt> formatted as
	 *         specified.
	 */
	public final String toString(String format) {
		NStringWrapper formatWrapper = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			// The native side allocates the result string, which is copied into a Java String and
			// then freed below.
			NResult.check(NVersionToStringN(value, formatWrapper.getHandle(), rhValue));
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

	@Override
	public int compareTo(NVersion other) {
		// Orders by the packed signed short, so 1.2 (258) sorts before 2.0 (512) and a negative
		// major sorts before any non-negative one.
		return ((value < other.value) ? -1 : (value > other.value) ? 1 : 0);
	}

	private static native int NVersionToStringN(short value, HNString format, HNStringByReference rhValue);

	private static native int NVersionTypeOf(HNObjectByReference rhValue);

}
