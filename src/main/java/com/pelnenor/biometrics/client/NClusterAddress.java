/*
 * Holds a cluster host, port and admin port as plain mutable fields. The static block registers
 * this class together with NClusterAddressData as a structure type; NClusterBiometricConnection
 * loads instances into that JNA structure for its native calls. nativeTypeOf fetches the native
 * type descriptor.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.client.jna.NClusterAddressData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NClusterAddress {

	public String host;
	public int port;
	public int adminPort;

	static {
		Native.register(NClusterAddress.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.addStructure(
				new NCore.NativeTypeOf() {@Override public int typeOf(HNObjectByReference rhValue){return NClusterAddressTypeOf(rhValue);}},
				NClusterAddress.class, NClusterAddressData.class
				);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterAddressTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Uses NObject's static helpers because this class does not extend NObject. Clearing
			// hValue after wrapping means the finally block unrefs the handle only when fromHandle
			// throws.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public NClusterAddress() {
		// The default address has a null host and both ports set to 0.
		this(null, 0, 0);
	}

	public NClusterAddress(String host, int port, int adminPort) {
		this.host = host;
		this.port = port;
		this.adminPort = adminPort;
	}

	private static native int NClusterAddressTypeOf(HNObjectByReference rhValue);

}
