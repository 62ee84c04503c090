/*
 * Converts an ANSegment value to and from a native structure of one segment position byte followed
 * by an internal file pointer string handle. Writing wraps the string and lets the native create
 * call fill this memory. Reading takes the byte and turns the handle back into a string.
 * doDisposeContent passes the structure to the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSegment;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentData extends NStructure<ANSegment> {

	static {
		Native.register(ANSegmentData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSegmentCreateN(byte segmentPosition, com.pelnenor.jna.HNString internalFilePointer, ANSegmentData value);

	private static native int ANSegmentDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	/**
	 * With 8-byte pointers the size is 1 + 7 + 8 = 16 and the handle is at 8. With 4-byte pointers
	 * it is 1 + 3 + 4 = 8 and the handle is at 4.
	 */
	public ANSegmentData() {
		// position byte padded to pointer size, then the file pointer handle
		super(Byte.SIZE / 8 + (Pointer.SIZE - Byte.SIZE / 8) + Pointer.SIZE);
	}

	@Override
	protected ANSegment doGetObject() {
		// The masked byte is cast back to byte, so the position comes back signed; a stored 0xFF
		// reads as -1.
		return new ANSegment((byte)(getByte(0) & 0xFF), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(Byte.SIZE / 8 + (Pointer.SIZE - Byte.SIZE / 8)))));
	}

	@Override
	protected void doSetObject(ANSegment value) {
		NStringWrapper hInternalFilePointer = new NStringWrapper(value.internalFilePointer);
		try {
			// The position byte goes to native create as it is. The wrapper is released in finally
			// whether the status check passes or throws.
			NResult.check(ANSegmentCreateN(value.segmentPosition, hInternalFilePointer.getHandle(), this));
		} finally {
			hInternalFilePointer.dispose();
		}
	}

}
