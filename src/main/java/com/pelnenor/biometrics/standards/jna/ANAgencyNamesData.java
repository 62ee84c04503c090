/*
 * Converts between an ANAgencyNames value and a native structure of two string handles, with the
 * destination agency at offset 0 and the originating agency at Pointer.SIZE, so 16 bytes with
 * 8-byte pointers.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAgencyNames;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAgencyNamesData extends NStructure<ANAgencyNames> {

	static {
		Native.register(ANAgencyNamesData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAgencyNamesDispose(pValue));
	}

	public ANAgencyNamesData() {
		super(Pointer.SIZE + Pointer.SIZE);
	}

	@Override
	protected void doDisposeContent() {
		// Passes this structure itself as the pointer, so the native dispose frees the content it
		// holds.
		dispose(this);
	}

	@Override
	protected ANAgencyNames doGetObject() {
		return new ANAgencyNames(
				NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANAgencyNames value) {
		NStringWrapper hDestinationAgency = new NStringWrapper(value.destinationAgency);
		try {
			NStringWrapper hOriginatingAgency = new NStringWrapper(value.originatingAgency);
			try {
				// The native call fills this structure's memory from both handles; the nested
				// finally blocks dispose the originating wrapper and then the destination wrapper
				// even when the call fails.
				NResult.check(ANAgencyNamesCreateN(hDestinationAgency.getHandle(), hOriginatingAgency.getHandle(), this));
			} finally {
				hOriginatingAgency.dispose();
			}
		} finally {
			hDestinationAgency.dispose();
		}
	}

	private native static int ANAgencyNamesCreateN(HNString destinationAgency, HNString originatingAgency, ANAgencyNamesData pValue);

	private native static int ANAgencyNamesDispose(Pointer pValue);
}
