/*
 * Converts an ANPatternedInjury value to and from a native structure of two string handles.
 * Writing wraps both Java strings and lets the native create call fill this memory. Reading turns
 * each handle back into a Java string. doDisposeContent passes the structure to the native dispose
 * function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANPatternedInjury;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANPatternedInjuryData extends NStructure<ANPatternedInjury> {

	static {
		Native.register(ANPatternedInjuryData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANPatternedInjuryCreateN(com.pelnenor.jna.HNString code, com.pelnenor.jna.HNString descriptiveText, ANPatternedInjuryData value);

	private static native int ANPatternedInjuryDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANPatternedInjuryDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	public ANPatternedInjuryData() {
		// The code handle sits at offset 0 and the descriptive text handle at offset Pointer.SIZE,
		// that is 0 and 8 in a 16-byte block when pointers are 8 bytes.
		super(Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected ANPatternedInjury doGetObject() {
		return new ANPatternedInjury(NTypes.toString(new com.pelnenor.jna.HNString(getPointer(0))), NTypes.toString(new com.pelnenor.jna.HNString(getPointer(Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANPatternedInjury value) {
		// Both wrappers stay alive until the native create call returns. The nested finally blocks
		// dispose the text wrapper and then the code wrapper, even if the call or the making of
		// the second wrapper fails.
		NStringWrapper hCode = new NStringWrapper(value.code);
		try {
			NStringWrapper hDescriptiveText = new NStringWrapper(value.descriptiveText);
			try {
				NResult.check(ANPatternedInjuryCreateN(hCode.getHandle(), hDescriptiveText.getHandle(), this));
			} finally {
				hDescriptiveText.dispose();
			}
		} finally {
			hCode.dispose();
		}
	}

}
