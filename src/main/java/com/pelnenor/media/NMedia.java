/*
 * Loads the NMedia native library once, during class initialization, and exposes it so the media
 * classes can bind their native methods to it. A load or bind failure becomes an
 * ExceptionInInitializerError. nativeModuleOf returns the module descriptor as an NModule.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public final class NMedia {

	public static final String DLL_NAME = "NMedia";
	/**
	 * Shared library handle that the media classes pass to Native.register.
	 */
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NMedia.class, NATIVE_LIBRARY);
		} catch (Throwable th) {
			// After this error, any later use of the class fails with NoClassDefFoundError instead
			// of retrying the load.
			throw new ExceptionInInitializerError(th);
		}
	}

	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NModule value;
		try {
			value = NObject.fromHandle(hValue, true, true, NModule.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * Holds only static members and cannot be instantiated.
	 */
	private NMedia() {

	}

	private static native int NMediaModuleOf(HNObjectByReference rhValue);
}
