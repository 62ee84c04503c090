/*
 * Converts between an ANApplicationProfile value and a native structure of three string handles
 * for organization, profile name and version, in that order, at offsets 0, Pointer.SIZE and twice
 * Pointer.SIZE.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANApplicationProfile;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANApplicationProfileData extends NStructure<ANApplicationProfile> {

	static {
		Native.register(ANApplicationProfileData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANApplicationProfileDispose(pValue));
	}

	public ANApplicationProfileData() {
		// Three pointer slots: 24 bytes with 8-byte pointers, 12 with 4-byte ones.
		super(Pointer.SIZE + Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANApplicationProfile doGetObject() {
		return new ANApplicationProfile(NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANApplicationProfile value) {
		// Wrappers are created in field order and each has its own finally, so each one created is
		// disposed, last first, even if a later step throws; the native call then writes into this
		// structure's memory.
		NStringWrapper hOrganization = new NStringWrapper(value.organization);
		try {
			NStringWrapper hProfileName = new NStringWrapper(value.profileName);
			try {
				NStringWrapper hVersion = new NStringWrapper(value.version);
				try {
					NResult.check(ANApplicationProfileCreateN(hOrganization.getHandle(), hProfileName.getHandle(), hVersion.getHandle(), this));
				} finally {
					hVersion.dispose();
				}
			} finally {
				hProfileName.dispose();
			}
		} finally {
			hOrganization.dispose();
		}
	}

	private native static int ANApplicationProfileCreateN(HNString organization, HNString profileName, HNString version, ANApplicationProfileData pValue);

	private native static int ANApplicationProfileDispose(Pointer pValue);
}
