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
 * Base wrapper for devices that capture biometrics: fingerprint, palm and iris scanners.
 */
public class NBiometricDevice extends NDevice {

	private static native int NBiometricDeviceTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricDeviceTypeOf(rhValue));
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
	 * Package-private, so only classes in this package, such as NFScanner and NIrisScanner, can
	 * extend it.
	 */
	NBiometricDevice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	static {
		// Native methods must be registered before NTypeMap.add, because the type-of callback
		// added there calls NBiometricDeviceTypeOf.
		Native.register(NBiometricDevice.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricDeviceTypeOf(rhValue);
			}

		}, NBiometricDevice.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricDevice(handle, false);
			}

		}, NFScanner.class, NIrisScanner.class);
	}

}
