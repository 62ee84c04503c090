package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Base wrapper for friction ridge scanners: fingerprint and palm scanners.
 */
public class NFScanner extends NBiometricDevice {

	private static native int NFScannerTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFScannerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Package-private, so only classes in this package, such as NFingerScanner and NPalmScanner,
	 * can extend it.
	 */
	NFScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	static {
		// Native methods must be registered before NTypeMap.add, because the type-of callback
		// added there calls NFScannerTypeOf.
		Native.register(NFScanner.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFScannerTypeOf(rhValue);
			}

		}, NFScanner.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFScanner(handle, false);
			}

		}, NFingerScanner.class, NPalmScanner.class);
	}

}
