/*
 * Converts between an ANAnnotation value and a native structure of a 64-bit time value followed by
 * three string handles, building it through a native create call and freeing it through a native
 * dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAnnotation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAnnotationData extends NStructure<ANAnnotation> {

	static {
		Native.register(ANAnnotationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAnnotationDispose(pValue));
	}

	public ANAnnotationData() {
		// The long takes 8 bytes at offset 0, then come three pointers: with 8-byte pointers the
		// strings sit at 8, 16 and 24 for 32 bytes in total; with 4-byte pointers they sit at 8,
		// 12 and 16 for 20.
		super(Pointer.SIZE + 8 + Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAnnotation doGetObject() {
		return new ANAnnotation(NTypes.toDate(getLong(0), true),
				NTypes.toString(new HNString(getPointer(8))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE + 8))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE + 8 + Pointer.SIZE))));

	}

	@Override
	protected void doSetObject(ANAnnotation value) {
		NStringWrapper hProcessingAlgorithmName = new NStringWrapper(value.processingAlgorithmName);
		try {
			NStringWrapper hAlgorithmOwner = new NStringWrapper(value.algorithmOwner);
			try {
				NStringWrapper hProcessDescription = new NStringWrapper(value.processDescription);
				try {
					// The gmt field is passed as a raw long, while doGetObject turns the stored
					// long back into a date with NTypes.toDate.
					NResult.check(ANAnnotationCreateN(value.gmt,
							hProcessingAlgorithmName.getHandle(),
							hAlgorithmOwner.getHandle(),
							hProcessDescription.getHandle(),
							this));
				} finally {
					hProcessDescription.dispose();
				}
			} finally {
				hAlgorithmOwner.dispose();
			}
		} finally {
			hProcessingAlgorithmName.dispose();
		}
	}

	private native static int ANAnnotationCreateN(long gmt, HNString processingAlgorithmName, HNString algorithmOwner, HNString processDescription, ANAnnotationData pValue);

	private native static int ANAnnotationDispose(Pointer pValue);
}
