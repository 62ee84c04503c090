/*
 * Base wrapper for native capture devices, extended here by NCamera: it starts and stops
 * capturing, lists and sets media formats, reports capture state and media type, and registers
 * capture-state change listeners. Each method passes this device's handle to a JNA-registered
 * native function and checks the returned code with NResult.check. Returned handles and handle
 * arrays are wrapped into NMediaFormat objects, and the native handles are released if wrapping
 * fails.
 */
package com.pelnenor.devices;

import com.pelnenor.event.ChangeListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaSource;
import com.pelnenor.media.NMediaType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public class NCaptureDevice extends NDevice {

	private static native int NCaptureDeviceTypeOf(HNObjectByReference rhValue);

	private static native int NCaptureDeviceStartCapturing(HNObject hDevice);

	private static native int NCaptureDeviceStopCapturing(HNObject hDevice);

	private static native int NCaptureDeviceGetFormats(HNObject hDevice, PointerByReference rparhFormats, IntByReference rFormatCount);

	private static native int NCaptureDeviceGetCurrentFormat(HNObject hDevice, HNObjectByReference rhValue);

	private static native int NCaptureDeviceSetCurrentFormat(HNObject hDevice, HNObject hFormat);

	private static native int NCaptureDeviceIsCapturing(HNObject hDevice, BooleanByReference rValue);

	private static native int NCaptureDeviceGetMediaType(HNObject hDevice, IntByReference rValue);

	private static native int NCaptureDeviceAddIsCapturingChanged(HNObject hDevice, HNCallback hCallback);

	private static native int NCaptureDeviceRemoveIsCapturingChanged(HNObject hDevice, HNCallback hCallback);

	/**
	 * Returns the native type descriptor; the handle is released with unref only if wrapping
	 * throws, and the exception is then rethrown.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCaptureDeviceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Package-private, so only classes in this package, such as NCamera, and the factory
	 * registered below can build instances.
	 */
	NCaptureDevice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Forwards to the native start call, and any failing result code goes to NResult.check.
	 */
	public final void startCapturing() {
		NResult.check(NCaptureDeviceStartCapturing(getHandle()));
	}

	public final void stopCapturing() {
		NResult.check(NCaptureDeviceStopCapturing(getHandle()));
	}

	/**
	 * Same ownership rule as NCamera.getStillFormats: unrefArray releases the raw handle array
	 * only when NObjectArray construction throws; otherwise disposing f does the cleanup after the
	 * Java array is built.
	 */
	public NMediaFormat[] getFormats() {
		PointerByReference rparhFormats = new PointerByReference();
		IntByReference rFormatCount = new IntByReference();
		NResult.check(NCaptureDeviceGetFormats(getHandle(), rparhFormats, rFormatCount));
		Pointer arhFormats = rparhFormats.getValue();
		int formatCount = rFormatCount.getValue();
		NObjectArray<NMediaFormat> f = null;
		try {
			f = new NObjectArray<NMediaFormat>(NMediaFormat.class, arhFormats, formatCount);
			return f.getObjectArray();
		} finally {
			if (f == null) {
				unrefArray(arhFormats, formatCount);
			} else {
				f.dispose();
			}
		}
	}

	public NMediaFormat getCurrentFormat() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCaptureDeviceGetCurrentFormat(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMediaFormat value;
		try {
			value = fromHandle(hValue, NMediaFormat.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public void setCurrentFormat(NMediaFormat format) {
		NResult.check(NCaptureDeviceSetCurrentFormat(getHandle(), toHandle(format)));
	}

	public final boolean isCapturing() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NCaptureDeviceIsCapturing(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The native int is mapped to an NMediaType through NMediaType.get.
	 */
	public final NMediaType getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NCaptureDeviceGetMediaType(getHandle(), rValue));
		return NMediaType.get(rValue.getValue());
	}

	/**
	 * The temporary callback handle ties stateChangedCallback to this device and the listener, and
	 * it is freed after the native add call even if that call fails.
	 */
	public final void addCapturingChangedListener(ChangeListener listener) {
		HNCallback hIsCapturingChangedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NCaptureDeviceAddIsCapturingChanged(getHandle(), hIsCapturingChangedCallback));
		} finally {
			NTypes.free(hIsCapturingChangedCallback);
		}
	}

	/**
	 * Removal rebuilds the callback from the same parts as addCapturingChangedListener.
	 */
	public final void removeCapturingChangedListener(ChangeListener listener) {
		HNCallback hIsCapturingChangedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NCaptureDeviceRemoveIsCapturingChanged(getHandle(), hIsCapturingChangedCallback));
		} finally {
			NTypes.free(hIsCapturingChangedCallback);
		}
	}

	static {
		// Binds this class's native methods to NDevices.NATIVE_LIBRARY.
		Native.register(NCaptureDevice.class, NDevices.NATIVE_LIBRARY);
		// Registers NCaptureDevice with a factory that wraps handles without claiming them, and
		// passes NCamera, NMicrophone and NMediaSource as the trailing classes to NTypeMap.add.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCaptureDeviceTypeOf(rhValue);
			}

		}, NCaptureDevice.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NCaptureDevice(handle, false);
			}

		}, NCamera.class, NMicrophone.class, NMediaSource.class);
	}

}
