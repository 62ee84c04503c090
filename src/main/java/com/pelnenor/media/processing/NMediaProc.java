/*
 * Binds this class's native declarations to the NMediaProc library when the class initializes,
 * after the NMedia library, and returns that library's module descriptor wrapped as an NModule.
 */
package com.pelnenor.media.processing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public final class NMediaProc {

	public static final String DLL_NAME = "NMediaProc";
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			// Makes sure the NMedia library is loaded first.
			NMedia.NATIVE_LIBRARY.getClass();
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			// Binding by name needs the library instance looked up just above.
			Native.register(NMediaProc.class, NATIVE_LIBRARY);
		} catch (Throwable th) {
			throw new ExceptionInInitializerError(th);
		}
	}

	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaProcModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			// Clearing the local hands the reference to the wrapper, so the finally unref only
			// matters when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NMediaProc() {
	}

	private static native int NMediaProcModuleOf(HNObjectByReference rhValue);
}
