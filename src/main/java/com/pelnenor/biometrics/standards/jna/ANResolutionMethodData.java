/*
 * Converts an ANResolutionMethod value to and from a native structure of seven ints followed by a
 * comment string handle. Writing passes every field, plus a wrapped comment, to the native create
 * call, which fills this memory. Reading decodes the ints in place, maps the determination and
 * units codes through their enums, and turns the handle back into a string. doDisposeContent
 * passes the structure to the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMeasurementUnits;
import com.pelnenor.biometrics.standards.ANResolutionDetermination;
import com.pelnenor.biometrics.standards.ANResolutionMethod;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANResolutionMethodData extends NStructure<ANResolutionMethod> {

	static {
		// JNA binds this class's static native methods to the library functions of the same names.
		Native.register(ANResolutionMethodData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANResolutionMethodCreateN(int resolutionDetermination, int scaleLength, int scaleUnits, int pointAX, int pointAY, int pointBX, int pointBY, com.pelnenor.jna.HNString comment, ANResolutionMethodData value);

	private static native int ANResolutionMethodDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANResolutionMethodDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	/**
	 * The padding term is (7 × Pointer.SIZE − 28) mod Pointer.SIZE. With 8-byte pointers that is
	 * 28 mod 8 = 4, so the size is 4 + 28 + 8 = 40 and the handle is at 32. With 4-byte pointers
	 * the padding is 0, the size is 32 and the handle is at 28.
	 */
	public ANResolutionMethodData() {
		// seven ints padded to pointer alignment, then the comment handle
		super((Pointer.SIZE * 7 - (java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8)) % Pointer.SIZE + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + Pointer.SIZE);
	}

	@Override
	protected ANResolutionMethod doGetObject() {
		// Reads ints at offsets 0, 4, 8, 12, 16, 20 and 24 in the order of the create arguments,
		// then reads the comment handle at the same padded offset the constructor reserves.
		return new ANResolutionMethod(ANResolutionDetermination.get(getInt(0)), getInt(java.lang.Integer.SIZE / 8), ANMeasurementUnits.get(getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8)), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), NTypes.toString(new com.pelnenor.jna.HNString(getPointer((Pointer.SIZE * 7 - (java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8)) % Pointer.SIZE + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8))));
	}

	@Override
	protected void doSetObject(ANResolutionMethod value) {
		// The comment wrapper exists only for the span of the native create call and is disposed
		// in finally whether or not the status check passes.
		NStringWrapper hComment = new NStringWrapper(value.comment);
		try {
			// Determination and units go to native code as their enum values. The scale length and
			// the four point coordinates pass through unchanged.
			NResult.check(ANResolutionMethodCreateN(value.resolutionDetermination.getValue(), value.scaleLength, value.scaleUnits.getValue(), value.pointAX, value.pointAY, value.pointBX, value.pointBY, hComment.getHandle(), this));
		} finally {
			hComment.dispose();
		}
	}

}
