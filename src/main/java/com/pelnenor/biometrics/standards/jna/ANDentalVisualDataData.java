/*
 * Carries a dental visual record between Java and the native library. The record is one image view
 * code followed by two string pointers. doSetObject fills the block through a native create call,
 * doGetObject reads it back, and doDisposeContent passes it to the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDentalImageCode;
import com.pelnenor.biometrics.standards.ANDentalVisualData;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANDentalVisualDataData extends NStructure<ANDentalVisualData> {

	static {
		Native.register(ANDentalVisualDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANDentalVisualDataCreateN(int imageViewCode, HNString additionalDescription, HNString comparisonDescription, ANDentalVisualDataData structure);

	private static native int ANDentalVisualDataDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANDentalVisualDataDispose(pValue));
	}

	public ANDentalVisualDataData() {
		// The int at offset 0 is followed by Pointer.SIZE - 4 bytes of padding, so the two
		// pointers stay aligned. That makes 4 + 4 + 16 = 24 bytes with 8-byte pointers, or 4 + 0 +
		// 8 = 12 with 4-byte pointers.
		super(4 + (Pointer.SIZE - 4) + Pointer.SIZE * 2);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDentalVisualData doGetObject() {
		// The first pointer is at Pointer.SIZE, for example 8, and the second at twice that, for
		// example 16.
		return new ANDentalVisualData(
				ANDentalImageCode.get(getInt(0)),
				NTypes.toString(new HNString(getPointer((Pointer.SIZE - 4) + 4))),
				NTypes.toString(new HNString(getPointer((Pointer.SIZE) + 4 + (Pointer.SIZE - 4)))));
	}

	@Override
	protected void doSetObject(ANDentalVisualData value) {
		// Both string wrappers are released in finally blocks, innermost first, whether or not the
		// native create succeeds.
		NStringWrapper additionalDescription = new NStringWrapper(value.additionalDescription);
		try {
			NStringWrapper comparisonDescription = new NStringWrapper(value.comparisonDescription);
			try {
				NResult.check(ANDentalVisualDataCreateN(value.imageViewCode.getValue(), additionalDescription.getHandle(), comparisonDescription.getHandle(), this));
			} finally {
				comparisonDescription.dispose();
			}
		} finally {
			additionalDescription.dispose();
		}
	}
}
