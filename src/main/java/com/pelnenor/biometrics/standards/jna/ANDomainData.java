/*
 * Carries a domain name and version pair between Java and the native library as two string
 * pointers. A native create call fills the block from wrapped Java strings. The pointers are read
 * back as strings, and a native dispose call receives the block.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDomain;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANDomainData extends NStructure<ANDomain> {

	static {
		Native.register(ANDomainData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANDomainCreateN(HNString name, HNString version, ANDomainData structure);

	private static native int ANDomainDispose(Pointer pValue);

	public static void dispose(Pointer pValue) {
		NResult.check(ANDomainDispose(pValue));
	}

	public ANDomainData() {
		// Two pointers at offsets 0 and Pointer.SIZE, with no padding needed.
		super(Pointer.SIZE * 2);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDomain doGetObject() {
		// Offset 0 holds the name and offset Pointer.SIZE holds the version. The same order is
		// used in ANDomainCreateN.
		return new ANDomain(
				NTypes.toString(new HNString(getPointer((Pointer.SIZE) * 0))),
				NTypes.toString(new HNString(getPointer((Pointer.SIZE) * 1))));
	}

	@Override
	protected void doSetObject(ANDomain value) {
		// The version wrapper is disposed before the name wrapper. Both are released even if the
		// native create fails.
		NStringWrapper name = new NStringWrapper(value.name);
		try {
			NStringWrapper version = new NStringWrapper(value.version);
			try {
				NResult.check(ANDomainCreateN(name.getHandle(), version.getHandle(), this));
			} finally {
				version.dispose();
			}
		} finally {
			name.dispose();
		}
	}
}
