/*
 * Carries a fingerprint pattern class, an enum code plus a vendor string, between Java and the
 * native library. doSetObject validates the code and fills the block through a native create call.
 * doGetObject reads the code and the string pointer back, and doDisposeContent hands the block to
 * the native dispose function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFPatternClass;
import com.pelnenor.biometrics.standards.BDIFFPatternClass;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANFPatternClassData extends NStructure<ANFPatternClass> {

	static {
		Native.register(ANFPatternClassData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANFPatternClassCreateN(int value, HNString vendorValue, ANFPatternClassData structure);

	private static native int ANFPatternClassDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANFPatternClassDispose(pValue));
	}

	public ANFPatternClassData() {
		// The int code is followed by Pointer.SIZE - 4 bytes of padding and one pointer. That is
		// 16 bytes with 8-byte pointers and 8 with 4-byte pointers.
		super(4 + (Pointer.SIZE - 4) + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANFPatternClass doGetObject() {
		// The vendor string pointer sits at offset Pointer.SIZE, just past the padded int.
		return new ANFPatternClass(
				BDIFFPatternClass.get(getInt(0)),
				NTypes.toString(new HNString(getPointer((Pointer.SIZE - 4) + 4))));
	}

	@Override
	protected void doSetObject(ANFPatternClass value) {
		// Only the class code is required. The vendor string is wrapped without a null check.
		if (value.value == null) {
			throw new NullPointerException("value");
		}
		// The wrapper is released in finally whether or not the native create succeeds.
		NStringWrapper vendorValue = new NStringWrapper(value.vendorValue);
		try {
			NResult.check(ANFPatternClassCreateN(value.value.getValue(), vendorValue.getHandle(), this));
		} finally {
			vendorValue.dispose();
		}
	}
}
