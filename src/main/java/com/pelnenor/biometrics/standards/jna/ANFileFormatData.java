/*
 * Converts an ANFileFormat to and from a native structure that holds two string handles: the file
 * type at offset 0 and the decoding instructions at Pointer.SIZE. Writing goes through the native
 * create function. Reading turns each handle back into a Java string, and doDisposeContent passes
 * the structure to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFileFormat;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANFileFormatData extends NStructure<ANFileFormat> {

	static {
		Native.register(ANFileFormatData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANFileFormatCreateN(HNString fileType, HNString decodingInstructions, ANFileFormatData structure);
	private static native int ANFileFormatDispose(Pointer pointer);

	public ANFileFormatData() {
		// Two pointer-sized handle slots take 16 bytes with 8-byte pointers and 8 bytes with
		// 4-byte pointers.
		super(Pointer.SIZE + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANFileFormatDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANFileFormat doGetObject() {
		return new ANFileFormat(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANFileFormat value) {
		// The nested try/finally blocks free each temporary string wrapper in reverse order of
		// creation. This happens even when a later wrapper or the native call fails.
		NStringWrapper hFileType = new NStringWrapper(value.fileType);
		try {
			NStringWrapper hDecodingInstructions = new NStringWrapper(value.decodingInstructions);
			try {
				NResult.check(ANFileFormatCreateN(hFileType.getHandle(), hDecodingInstructions.getHandle(), this));
			} finally {
				hDecodingInstructions.dispose();
			}
		} finally {
			hFileType.dispose();
		}
	}

}
