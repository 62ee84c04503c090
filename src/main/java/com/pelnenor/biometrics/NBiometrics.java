package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * Contains {@link NBiometrics} module's information.
 */
public final class NBiometrics {

	public static final String DLL_NAME = "NBiometrics";

	public static final NativeLibrary NATIVE_LIBRARY;
	static {
		try {
			// Ensures the media processing library is loaded first
			NMediaProc.NATIVE_LIBRARY.getClass();
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NBiometrics.class, NATIVE_LIBRARY);
		} catch (Throwable th) {
			// Any load or registration failure makes the class unusable; later uses then fail with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(th);
		}
	}

	/**
	 * Gets module information.
	 * @return {@link NModule} module information.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhModule = new HNObjectByReference();
		// A failing result throws before any handle is read, leaving nothing to release.
		NResult.check(NBiometricsModuleOf(rhModule));
		HNObject hModule = null;
		try {
			hModule = rhModule.getValue();
			NModule value = NObject.fromHandle(hModule, true, true, NModule.class);
			// Ownership of the handle passed to the returned object
			hModule = null;
			return value;
		} finally {
			// On success the local is already cleared, so only a handle whose wrap failed reaches
			// here.
			NObject.unref(hModule);
		}
	}

	private static native int NBiometricsModuleOf(HNObjectByReference rhModule);

	private NBiometrics() {

	}
}
