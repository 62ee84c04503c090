package com.pelnenor.lang;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Copies Java string characters to and from native memory as 2-byte (UTF-16) units in native byte
 * order, as native wide strings on Windows and the UTF-16 encoding functions expect them.
 */
final class NStringJNI {

	private NStringJNI() {
	}

	/**
	 * A string of length UTF-16 units read at the native address ptr.
	 */
	static String newString(long ptr, int length) {
		return new String(newCharArray(ptr, length));
	}

	static char[] newCharArray(long ptr, int length) {
		if (length < 0) {
			throw new IllegalArgumentException("length is less than zero");
		}
		char[] value = new char[length];
		if (length != 0) {
			if (ptr == 0) {
				throw new NullPointerException("ptr");
			}
			short[] units = new Pointer(ptr).getShortArray(0, length);
			for (int i = 0; i < length; i++) {
				value[i] = (char) units[i];
			}
		}
		return value;
	}

	/**
	 * Copies the characters of value, followed by a terminating zero unit, into newly allocated
	 * native memory and returns its address. The memory is released by
	 * {@link #releaseStringChars(String, long)}.
	 */
	static long getStringChars(String value) {
		int length = value.length();
		long ptr = Native.malloc((length + 1) * 2L);
		if (ptr == 0) {
			throw new OutOfMemoryError("Unable to allocate native memory for a string");
		}
		short[] units = new short[length + 1];
		for (int i = 0; i < length; i++) {
			units[i] = (short) value.charAt(i);
		}
		new Pointer(ptr).write(0, units, 0, units.length);
		return ptr;
	}

	static void releaseStringChars(String value, long chars) {
		if (chars != 0) {
			Native.free(chars);
		}
	}
}
