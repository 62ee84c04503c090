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
 * Base wrapper for the devices that NDeviceManager finds or connects.
 *
 * @see NDeviceManager
 */
public class NDevice extends NObject {

	private static native int NDeviceTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceTypeOf(rhValue));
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
	 * Package-private, so only classes in this package, such as NCaptureDevice and
	 * NBiometricDevice, can extend it.
	 */
	NDevice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	static {
		// Registration runs when the class is first loaded, before any native method here can be
		// called.
		Native.register(NDevice.class, NDevices.NATIVE_LIBRARY);
		// The subclasses are passed along so that their more specific registrations exist when a
		// handle is wrapped as an NDevice.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceTypeOf(rhValue);
			}

		}, NDevice.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Matching handles are wrapped as NDevice with claimHandle false.
				return new NDevice(handle, false);
			}

		}, NCaptureDevice.class, NBiometricDevice.class);
	}

}
