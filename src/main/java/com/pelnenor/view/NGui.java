/*
 * Loads and registers the GUI native library and exposes its module object. The static initializer
 * first touches the media library so that class is initialized, then resolves this library, loads
 * it into the JVM and binds the native methods. Any failure there becomes an
 * ExceptionInInitializerError.
 */
package com.pelnenor.view;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public final class NGui {

	public static final String DLL_NAME = "NGui";
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			// Reading NMedia.NATIVE_LIBRARY forces the NMedia class, and its library, to
			// initialize before this one.
			NMedia.NATIVE_LIBRARY.getClass(); // ugly workaround to init parent library
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			// An absolute file is loaded by path; otherwise the JVM searches for the library by
			// name.
			if (NATIVE_LIBRARY.getFile().isAbsolute()) {
				System.load(NATIVE_LIBRARY.getFile().getAbsolutePath());
			} else {
				System.loadLibrary(DLL_NAME);
			}
			Native.register(NGui.class, NATIVE_LIBRARY);
		} catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}

	/**
	 * Empty body; calling it only forces this class's static initializer to run.
	 */
	static void init() {
	}

	private static native int NGuiModuleOf(HNObjectByReference pModule);

	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGuiModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NModule value = null;
		try {
			value = NObject.fromHandle(hValue, true, true, NModule.class);
			// Clearing hValue after a successful wrap means the finally block passes null to unref
			// instead of the handle now held by the NModule.
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private NGui() {

	}

}
