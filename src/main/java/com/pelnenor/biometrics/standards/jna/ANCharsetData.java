/*
 * Converts between an ANCharset value and a native structure of an int index followed by name and
 * version string handles, created and freed through native calls.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCharset;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCharsetData extends NStructure<ANCharset> {

	static {
		Native.register(ANCharsetData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANCharsetDispose(pValue));
	}

	public ANCharsetData() {
		// The int slot is padded to pointer width: Pointer.SIZE - 4 + 4 puts the name at offset
		// Pointer.SIZE, which gives an 8-byte slot and a 24-byte total with 8-byte pointers.
		super(Pointer.SIZE - 4 + 4 + Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCharset doGetObject() {
		return new ANCharset(getInt(0),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE - 4 + 4))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE - 4 + 4 + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANCharset value) {
		NStringWrapper hName = new NStringWrapper(value.name);
		try {
			NStringWrapper hVersion = new NStringWrapper(value.version);
			try {
				// The index is passed unchanged; only the two strings need wrappers, and these are
				// disposed in reverse order afterwards.
				NResult.check(ANCharsetCreateN(value.index, hName.getHandle(), hVersion.getHandle(), this));
			} finally {
				hVersion.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	private native static int ANCharsetCreateN(int index, HNString name, HNString version, ANCharsetData pValue);

	private native static int ANCharsetDispose(Pointer pValue);
}
