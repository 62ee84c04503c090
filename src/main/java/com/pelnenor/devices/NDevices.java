package com.pelnenor.devices;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * Contains {@link NDevices} module's information and holds the loaded devices library, which the
 * other devices classes bind their natives to.
 */
public final class NDevices {

	public static final String DLL_NAME = "NDevices";

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			// Devices hand out biometrics, images and media objects, so the biometrics library
			// (which loads the media ones before itself) is loaded first.
			NBiometrics.NATIVE_LIBRARY.getClass();
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NDevices.class, NATIVE_LIBRARY);
		} catch (Throwable th) {
			// A load or registration failure leaves this class, and every class binding to
			// NATIVE_LIBRARY, unusable.
			throw new ExceptionInInitializerError(th);
		}
	}

	/**
	 * Gets module information.
	 * @return {@link NModule} module information.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhModule = new HNObjectByReference();
		NResult.check(NDevicesModuleOf(rhModule));
		HNObject hModule = rhModule.getValue();
		try {
			NModule value = NObject.fromHandle(hModule, true, true, NModule.class);
			// Ownership of the handle passed to the returned object
			hModule = null;
			return value;
		} finally {
			NObject.unref(hModule);
		}
	}

	private static native int NDevicesModuleOf(HNObjectByReference rhModule);

	private NDevices() {

	}
}
