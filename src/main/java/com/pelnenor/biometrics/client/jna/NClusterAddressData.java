/*
 * Lays out a native cluster address record, made of a host string handle followed by port and
 * admin port ints, and converts it to and from the NClusterAddress Java value. Writing goes
 * through the native create function, which fills this structure from the host, port and admin
 * port. Reading pulls the three fields out at fixed offsets, and disposing the content is handed
 * to the native dispose function.
 */
package com.pelnenor.biometrics.client.jna;

import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.biometrics.client.NClusterAddress;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class NClusterAddressData extends NStructure<NClusterAddress> {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		Native.register(NClusterAddressData.class, NBiometricClient.NATIVE_LIBRARY);
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	public NClusterAddressData() {
		// The size is one pointer for the host handle plus two 4-byte ints. On a 64-bit JVM that
		// is 8 + 4 + 4 = 16 bytes, with the port at offset 8 and the admin port at offset 12.
		super(Pointer.SIZE + 4 + 4);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(NClusterAddressDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected NClusterAddress doGetObject() {
		// These offsets must match the size given in the constructor. The host handle is read at
		// offset 0 and converted to a Java string.
		String host = NTypes.toString(new HNString(getPointer(0)));
		int port = getInt(Pointer.SIZE);
		int adminPort = getInt(Pointer.SIZE + 4);
		return new NClusterAddress(host, port, adminPort);
	}

	@Override
	protected void doSetObject(NClusterAddress value) {
		// The host wrapper is disposed in finally, whether or not the native create succeeds.
		NStringWrapper hHost = new NStringWrapper(value.host);
		try {
			NResult.check(NClusterAddressCreateN(hHost.getHandle(), value.port, value.adminPort, this));
		} finally {
			hHost.dispose();
		}
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NClusterAddressCreateN(HNString hHost, int nPort, int nAdminPort, NClusterAddressData pValue);

	private static native int NClusterAddressDispose(Pointer pValue);

}
