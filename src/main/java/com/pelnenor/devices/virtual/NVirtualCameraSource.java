/*
 * JNA wrapper around a native virtual camera source, which is created on a device manager, exposes
 * an NCamera and accepts pushed image or file samples. The static block binds the native functions
 * and registers the type with NTypeMap so native handles of this type are wrapped in this class.
 * Methods that return objects follow one pattern: receive a handle through an out reference, check
 * the result code, wrap the handle, clear the local so the finally block does not release it, and
 * unref it only if wrapping threw.
 */
package com.pelnenor.devices.virtual;

import com.pelnenor.devices.NCamera;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NDevices;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public class NVirtualCameraSource extends NObject {

	static {
		// JNA binds each static native method declared in this class to the matching function in
		// the library.
		Native.register(NVirtualCameraSource.class, NDevices.NATIVE_LIBRARY);
		// The factory wraps handles with claimHandle set to false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVirtualCameraSourceTypeOf(rhValue);
			}
		}, NVirtualCameraSource.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NVirtualCameraSource(handle, false);
			}
		});
	}

	// The handle is released only when wrapping it fails; on success the wrapper owns it.
	public static NVirtualCameraSource Connect(NDeviceManager deviceManager) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result code is checked before the out reference is read, so a failed call never
		// wraps an unset handle.
		NResult.check(NVirtualCameraSourceConnect(toHandle(deviceManager), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NVirtualCameraSource value = fromHandle(hValue, NVirtualCameraSource.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Uses the same out-handle and release pattern as Connect, passing two extra true flags to
	 * fromHandle.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVirtualCameraSourceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Private, so instances come only from Connect or the registered handle factory.
	 */
	private NVirtualCameraSource(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Same ownership pattern: the new NCamera wrapper takes the handle, which is released here
	 * only if wrapping fails.
	 */
	public NCamera getCamera() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVirtualCameraSourceGetCamera(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCamera value = fromHandle(hValue, NCamera.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Returns the index the native side writes to rIndex once the call succeeds.
	 */
	public int pushSample(NImage image, long timestamp, long timeToLive) {
		IntByReference rIndex = new IntByReference();
		NResult.check(NVirtualCameraSourcePushSample(getHandle(), toHandle(image), timestamp, timeToLive, rIndex));
		return rIndex.getValue();
	}

	public int pushSample(String fileName, long timestamp, long timeToLive) {
		IntByReference rIndex = new IntByReference();
		// The file name is passed as a native string handle, and the wrapper is disposed in
		// finally even when the check throws.
		NStringWrapper hValue = new NStringWrapper(fileName);
		try {
			NResult.check(NVirtualCameraSourcePushFileSample(getHandle(), hValue.getHandle(), timestamp, timeToLive, rIndex));
			return rIndex.getValue();
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Each native function returns an int result code, and the callers pass it to NResult.check.
	 */
	private static native int NVirtualCameraSourceConnect(HNObject deviceManager, HNObjectByReference rhValue);

	private static native int NVirtualCameraSourceTypeOf(HNObjectByReference rhValue);

	private static native int NVirtualCameraSourceGetCamera(HNObject hSource, HNObjectByReference rhValue);

	private static native int NVirtualCameraSourcePushSample(HNObject hSource, HNObject hImage, long timestamp, long timeToLive, IntByReference rIndex);

	private static native int NVirtualCameraSourcePushFileSample(HNObject hSource, HNString path, long timestamp, long timeToLive, IntByReference rIndex);

}
