/*
 * Converts an ANUlwAnnotation value to and from a native structure that holds a date-time long
 * followed by a text string handle. Writing wraps the text and lets the native create call fill
 * this memory. Reading converts the long through NTypes.toDate and turns the handle back into a
 * string. doDisposeContent passes the structure to the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANUlwAnnotation;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANUlwAnnotationData extends NStructure<ANUlwAnnotation> {

	static {
		Native.register(ANUlwAnnotationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANUlwAnnotationCreateN(long dateTime, com.pelnenor.jna.HNString text, ANUlwAnnotationData value);

	private static native int ANUlwAnnotationDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANUlwAnnotationDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	public ANUlwAnnotationData() {
		// The long is at offset 0 and the text handle is at offset 8, which makes 16 bytes with
		// 8-byte pointers or 12 with 4-byte ones.
		super(Pointer.SIZE + java.lang.Long.SIZE / 8);
	}

	@Override
	protected ANUlwAnnotation doGetObject() {
		return new ANUlwAnnotation(NTypes.toDate(getLong(0), true), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(java.lang.Long.SIZE / 8))));
	}

	@Override
	protected void doSetObject(ANUlwAnnotation value) {
		NStringWrapper hText = new NStringWrapper(value.text);
		try {
			// dateTime goes to native create unchanged, and the text wrapper is disposed in
			// finally after the status check.
			NResult.check(ANUlwAnnotationCreateN(value.dateTime, hText.getHandle(), this));
		} finally {
			hText.dispose();
		}
	}

}
