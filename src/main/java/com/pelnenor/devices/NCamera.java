/*
 * Wraps a native camera handle. Each public method passes this device's handle to a JNA-registered
 * native function, checks the returned code with NResult.check, and turns the out-parameters into
 * Java values such as NImage, RectF, NVideoFormat arrays or NCameraStatus. Handles returned by
 * native calls are wrapped with fromHandle and released with unref if wrapping throws.
 * Still-capture listeners go through one static callback: add and remove build a callback handle
 * from it, this camera and the listener, and invoke rebuilds the event for the listener when the
 * native side fires it. The static block binds the native methods and registers the camera and
 * callback types with NTypeMap.
 */
package com.pelnenor.devices;

import android.graphics.RectF;

import com.pelnenor.devices.event.NCameraStillCaptureListener;
import com.pelnenor.devices.event.NCameraStillCapturedEvent;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NCamera extends NCaptureDevice {

	/**
	 * One shared instance serves every registered listener, because the listener and target camera
	 * are not stored here but recovered on each call from pParam.
	 */
	private static final NCameraStillCapturedCallback stillCapturedCallback = new NCameraStillCapturedCallback() {

		@Override
		public int invoke(HNObject hDevice, HNObject hStream, HNObject hId, HNObject hProperties, Pointer pParam) {
			try {
				// pParam resolves to a CallbackParam, and the listener and target used below are
				// read from it.
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NStream stream = NObject.fromHandle(hStream, false, false, NStream.class);
				NValue id = NObject.fromHandle(hId, false, false, NValue.class);
				NPropertyBag properties = NObject.fromHandle(hProperties, false, false, NPropertyBag.class);
				// The stream is disposed in the finally block as soon as the listener returns, so
				// a listener must read it inside stillCaptured and not keep it.
				try {
					((NCameraStillCaptureListener) p.getListener()).stillCaptured(new NCameraStillCapturedEvent(p.getTarget(hDevice,
							NCamera.class), stream, NValue.toObject(id), properties));
				} finally {
					stream.dispose();
				}
				return 0;
			} catch (Throwable th) {
				// Any Throwable, including one thrown by the listener, becomes an error code
				// through NResult.setLastError instead of propagating into the native caller.
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * Looks up the native type descriptor; if wrapping the handle throws, the handle is released
	 * with unref and the exception is rethrown.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// Clearing hValue leaves the handle owned by value, so the unref that follows is not given
		// it.
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Same pattern as nativeTypeOf, applied to the type of the still-captured callback.
	 */
	public static NType nCameraStillCapturedCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraStillCapturedCallbackTypeOf(rhValue));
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

	private static native int NCameraTypeOf(HNObjectByReference rhValue);

	private static native int NCameraStillCapturedCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NCameraGetFrame(HNObject hDevice, HNObjectByReference rhValue);

	private static native int NCameraGetFrameEx(HNObject hDevice, LongByReference rTimeStamp, LongByReference rDuration,
			HNObjectByReference rhValue);

	private static native int NCameraIsFocusSupported(HNObject hDevice, BooleanByReference rValue);

	private static native int NCameraIsFocusRegionSupported(HNObject hDevice, BooleanByReference rValue);

	private static native int NCameraGetFocusRegion(HNObject hDevice, NRectFData v, BooleanByReference rHasValue);

	private static native int NCameraSetFocusRegion(HNObject hDevice, NRectFData v);

	private static native int NCameraResetFocus(HNObject hDevice);

	private static native int NCameraFocus(HNObject hDevice, IntByReference rStatus);

	private static native int NCameraIsStillCaptureSupported(HNObject hDevice, BooleanByReference rValue);

	private static native int NCameraGetStillFormats(HNObject hDevice, PointerByReference rparhFormats, IntByReference rFormatCount);

	private static native int NCameraGetCurrentStillFormat(HNObject hDevice, HNObjectByReference rhValue);

	private static native int NCameraSetCurrentStillFormat(HNObject hDevice, HNObject hFormat);

	private static native int NCameraCaptureStill(HNObject hDevice, IntByReference rStatus);

	private static native int NCameraAddStillCaptured(HNObject hDevice, HNCallback hCallback);

	private static native int NCameraRemoveStillCaptured(HNObject hDevice, HNCallback hCallback);

	/**
	 * Private, so instances come only from the FromHandle factory registered in the static block,
	 * which passes claimHandle as false.
	 */
	private NCamera(HNObject handle, boolean claimHandle) {

		super(handle, claimHandle);
	}

	/**
	 * Fetches one frame from the native device and wraps it as an NImage, releasing the handle if
	 * wrapping fails.
	 */
	public final NImage getFrame() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraGetFrame(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NImage value;
		try {
			value = fromHandle(hValue, NImage.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * The finally block releases the handle only when wrapping throws, because hValue is set to
	 * null right after a successful wrap. The raw time stamp and duration are converted with
	 * NTypes.toDuration before being stored.
	 */
	public final CaptureResult getFrameWithTimeStamp() {
		HNObjectByReference rhValue = new HNObjectByReference();
		LongByReference rTimeStamp = new LongByReference();
		LongByReference rDuration = new LongByReference();
		NResult.check(NCameraGetFrameEx(getHandle(), rTimeStamp, rDuration, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return new CaptureResult(value, NTypes.toDuration(rTimeStamp.getValue()),
					NTypes.toDuration(rDuration.getValue()));
		} finally {
			unref(hValue);
		}
	}

	public final boolean isFocusSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NCameraIsFocusSupported(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean isFocusRegionSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NCameraIsFocusRegionSupported(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The native call fills v and reports through rHasValue whether a region exists; with no
	 * region the result is null. v is disposed in every case, after getObject has produced the
	 * RectF.
	 */
	public final RectF getFocusRegion() {
		NRectFData v = new NRectFData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(NCameraGetFocusRegion(getHandle(), v, rHasValue));
			return rHasValue.getValue() ? v.getObject() : null;
		} finally {
			v.dispose();
		}
	}

	public final void setFocusRegion(RectF value) {
		// A null region is passed to the native call as a null struct; otherwise it is copied into
		// a temporary NRectFData that is disposed afterwards, even if the call fails.
		if (value == null) {
			NResult.check(NCameraSetFocusRegion(getHandle(), null));
		} else {
			NRectFData v = new NRectFData();
			try {
				v.setObject(value);
				NResult.check(NCameraSetFocusRegion(getHandle(), v));
			} finally {
				v.dispose();
			}
		}
	}

	public final void resetFocus() {
		NResult.check(NCameraResetFocus(getHandle()));
	}

	/**
	 * The native int status is mapped through NCameraStatus.get, so for example 1 gives OK and 2
	 * gives AUTO_FOCUS_FAILURE.
	 */
	public final NCameraStatus focus() {
		IntByReference rStatus = new IntByReference();
		NResult.check(NCameraFocus(getHandle(), rStatus));
		return NCameraStatus.get(rStatus.getValue());
	}

	public final boolean isStillCaptureSupported() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NCameraIsStillCaptureSupported(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The native call returns a pointer to formatCount handles. If building the NObjectArray
	 * throws, f stays null and the raw handles are released with unrefArray; otherwise the wrapper
	 * is disposed after getObjectArray has produced the Java array.
	 */
	public NVideoFormat[] getStillFormats() {
		PointerByReference rparhFormats = new PointerByReference();
		IntByReference rFormatCount = new IntByReference();
		NResult.check(NCameraGetStillFormats(getHandle(), rparhFormats, rFormatCount));
		Pointer arhFormats = rparhFormats.getValue();
		int formatCount = rFormatCount.getValue();
		NObjectArray<NVideoFormat> f = null;
		try {
			f = new NObjectArray<>(NVideoFormat.class, arhFormats, formatCount);
			return f.getObjectArray();
		} finally {
			if (f == null) {
				unrefArray(arhFormats, formatCount);
			} else {
				f.dispose();
			}
		}
	}

	public NVideoFormat getCurrentStillFormat() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraGetCurrentStillFormat(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NVideoFormat value;
		try {
			value = fromHandle(hValue, NVideoFormat.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * toHandle turns the format wrapper into the native handle the setter needs.
	 */
	public void setCurrentStillFormat(NVideoFormat format) {
		NResult.check(NCameraSetCurrentStillFormat(getHandle(), toHandle(format)));
	}

	/**
	 * Requests a still capture and maps the returned int status to NCameraStatus in the same way
	 * as focus.
	 */
	public final NCameraStatus captureStill() {
		IntByReference rStatus = new IntByReference();
		NResult.check(NCameraCaptureStill(getHandle(), rStatus));
		return NCameraStatus.get(rStatus.getValue());
	}

	public final void addStillCaptureListener(NCameraStillCaptureListener listener) {
		// The callback handle binds the shared stillCapturedCallback to this camera and the
		// listener; it is freed in the finally block once the native add call returns, whether or
		// not it succeeded.
		HNCallback hStillCapturedCallback = NTypes.createCallback(stillCapturedCallback, this, listener);
		try {
			NResult.check(NCameraAddStillCaptured(getHandle(), hStillCapturedCallback));
		} finally {
			NTypes.free(hStillCapturedCallback);
		}
	}

	public final void removeStillCaptureListener(NCameraStillCaptureListener listener) {
		// Builds the callback from the same three parts as addStillCaptureListener before asking
		// the native side to remove it.
		HNCallback hStillCapturedCallback = NTypes.createCallback(stillCapturedCallback, this, listener);
		try {
			NResult.check(NCameraRemoveStillCaptured(getHandle(), hStillCapturedCallback));
		} finally {
			NTypes.free(hStillCapturedCallback);
		}
	}

	static {
		// Binds the native methods declared in this class to NDevices.NATIVE_LIBRARY through JNA
		// direct mapping.
		Native.register(NCamera.class, NDevices.NATIVE_LIBRARY);
		// Maps the native camera type to NCamera, with a factory that wraps incoming handles
		// without claiming them.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCameraTypeOf(rhValue);
			}

		}, NCamera.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NCamera(handle, false);
			}

		}, NImage.class, NCameraStatus.class);
		// Maps the native still-captured callback type to NCameraStillCaptureListener and the
		// shared callback instance.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCameraStillCapturedCallbackTypeOf(rhValue);
			}

		}, NCameraStillCaptureListener.class, stillCapturedCallback);
	}

	private interface NCameraStillCapturedCallback extends NCallback {

		int invoke(HNObject hDevice, HNObject hStream, HNObject hId, HNObject hProperties, Pointer pParam);

	}

	/**
	 * Read-only holder returned by getFrameWithTimeStamp, carrying the image and the converted
	 * time stamp and duration.
	 */
	public static final class CaptureResult {

		private NImage image;
		private long timeStamp;
		private long duration;

		/**
		 * The timeSpan argument is stored as the time stamp.
		 */
		private CaptureResult(NImage image, long timeSpan, long duration) {
			this.image = image;
			this.timeStamp = timeSpan;
			this.duration = duration;
		}

		public NImage getImage() {
			return image;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public long getDuration() {
			return duration;
		}
	}

}
