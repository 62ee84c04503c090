/*
 * Wraps a native finger scanner, binding this class's native methods to the device library and
 * adding a type-map entry when the class loads. The entry pairs a callback that asks native code
 * for the type with a factory that wraps an existing handle with claimHandle false. nativeTypeOf
 * fetches the type handle, checks the result code and converts it, releasing the handle if
 * conversion fails.
 */
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NFingerScanner extends NFScanner {

	private static final class NFingerScannerTypeOfCallback implements NCore.NativeTypeOf {

		public int typeOf(HNObjectByReference rhValue) {
			return NFingerScannerTypeOf(rhValue);
		}
	}

	private static final class NFingerScannerFromHandleCallback implements NObject.FromHandle {

		public NObject fromHandle(HNObject handle) {
			return new NFingerScanner(handle, false);
		}
	}

	static {
		// Registration must happen before any native call, because the native methods declared
		// below have no Java body.
		Native.register(NFingerScanner.class, NDevices.NATIVE_LIBRARY);

		NTypeMap.add(new NFingerScannerTypeOfCallback(), NFingerScanner.class,
				new NFingerScannerFromHandleCallback());
	}

	public static NType nativeTypeOf() {
		int result;
		HNObjectByReference rhValue = new HNObjectByReference();
		result = NFingerScannerTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = null;
		NType value = null;
		try {
			hValue = rhValue.getValue();
			value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	private NFingerScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NFingerScannerTypeOf(HNObjectByReference rhValue);
}
