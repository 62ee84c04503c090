package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * Contains {@link NLicensing} module's information and holds the loaded licensing library, which
 * the other licensing classes bind their natives to.
 */
public final class NLicensing {

	public static final String DLL_NAME = "NLicensing";

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			// Reading NTypes.API_OPTIONS initializes NTypes and so loads the core library first.
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NLicensing.class, NATIVE_LIBRARY);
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
		NResult.check(NLicensingModuleOf(rhModule));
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

	private static native int NLicensingModuleOf(HNObjectByReference rhModule);

	private NLicensing() {

	}
}
