/*
 * Wraps a native palm scanner, binding this class's natives to the device library and adding a
 * type-map entry when the class loads. The entry pairs a native type query with a factory that
 * wraps an existing handle with claimHandle false. nativeTypeOf converts the returned type handle
 * to an NType.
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

public final class NPalmScanner extends NFScanner {

	private static final class NPalmScannerTypeOfCallback implements NCore.NativeTypeOf {

		public int typeOf(HNObjectByReference rhValue) {
			return NPalmScannerTypeOf(rhValue);
		}
	}

	private static final class NPalmScannerFromHandleCallback implements NObject.FromHandle {

		public NObject fromHandle(HNObject handle) {
			return new NPalmScanner(handle, false);
		}
	}

	static {
		Native.register(NPalmScanner.class, NDevices.NATIVE_LIBRARY);

		NTypeMap.add(new NPalmScannerTypeOfCallback(), NPalmScanner.class,
				new NPalmScannerFromHandleCallback());
	}

	public static NType nativeTypeOf() {
		int result;
		HNObjectByReference rhValue = new HNObjectByReference();
		result = NPalmScannerTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = null;
		NType value = null;
		try {
			hValue = rhValue.getValue();
			value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
		} finally {
			// On success hValue was cleared, so this releases the handle only when fromHandle
			// threw before taking ownership.
			unref(hValue);
		}
		return value;
	}

	private NPalmScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NPalmScannerTypeOf(HNObjectByReference rhValue);
}
