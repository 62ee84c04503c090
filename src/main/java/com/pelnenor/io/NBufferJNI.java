package com.pelnenor.io;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Gives native code the elements of a Java byte array, the way a JNI virtual machine may do it: as
 * a copy in native memory. Changes made there reach the array when the elements are released,
 * which also frees the copy.
 */
final class NBufferJNI {

	private NBufferJNI() {
	}

	/**
	 * Returns the address of a native copy of the array's elements. An empty array still gets a
	 * block of its own, so the address is never 0 for a non-null array.
	 */
	static long getByteArrayElements(byte[] array) {
		if (array == null) {
			throw new NullPointerException("array");
		}
		long elems = Native.malloc(Math.max(array.length, 1));
		if (elems == 0) {
			throw new OutOfMemoryError();
		}
		new Pointer(elems).write(0, array, 0, array.length);
		return elems;
	}

	/**
	 * Copies the native elements back into the array and frees them.
	 */
	static void releaseByteArrayElements(byte[] array, long elems) {
		if (elems == 0) {
			return;
		}
		try {
			new Pointer(elems).read(0, array, 0, array.length);
		} finally {
			Native.free(elems);
		}
	}

}
