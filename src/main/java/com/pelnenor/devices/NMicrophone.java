package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.LongByReference;

/**
 * Represents a microphone. Used for capturing voice sound.
 */
public final class NMicrophone extends NCaptureDevice {

	private static final class NMicrophoneTypeOfCallback implements NCore.NativeTypeOf {

		public int typeOf(HNObjectByReference rhValue) {
			return NMicrophoneTypeOf(rhValue);
		}
	}

	private static final class NMicrophoneFromHandleCallback implements NObject.FromHandle {

		public NObject fromHandle(HNObject handle) {
			return new NMicrophone(handle, false);
		}
	}

	static {
		// Native methods must be registered before NTypeMap.add, because the callback added there
		// calls NMicrophoneTypeOf.
		Native.register(NMicrophone.class, NDevices.NATIVE_LIBRARY);

		NTypeMap.add(new NMicrophoneTypeOfCallback(), NMicrophone.class,
				new NMicrophoneFromHandleCallback(), NSoundBuffer.class);
	}

	public static NType nativeTypeOf() {
		int result;
		HNObjectByReference rhValue = new HNObjectByReference();
		result = NMicrophoneTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = null;
		NType value = null;
		// If fromHandle throws, hValue is still set and reaches unref in the finally block. After
		// a successful conversion it is nulled, so the NType keeps the handle.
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

	private NMicrophone(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final NSoundBuffer getSoundSample() {
		int result;

		HNObjectByReference rhObj = new HNObjectByReference();
		result = NMicrophoneGetSoundSample(getHandle(), rhObj);
		NResult.check(result);
		// The handle is read only after NResult.check, so a failing native call throws before
		// there is any handle to release.
		HNObject hObj = rhObj.getValue();
		NSoundBuffer nSoundBuffer = null;
		try {
			nSoundBuffer = fromHandle(hObj, NSoundBuffer.class);
			// Ownership of the handle has passed to the returned object
			hObj = null;
		} finally {
			unref(hObj);
		}
		return nSoundBuffer;
	}

	/**
	 * Returns an NSoundBuffer object that contains the captured sound sample and time stamp of the
	 * sound sample.
	 * @return CaptureResult object holding the NSoundBuffer object and the value of the time stamp.
	 */
	public final CaptureResult getSoundSampleWithTimeStamp() {
		int result;

		HNObjectByReference rhObj = new HNObjectByReference();
		LongByReference rTimeStamp = new LongByReference();
		LongByReference rDuration = new LongByReference();
		// Timestamp and duration come back through out-parameters, filled by the same call that
		// returns the sound buffer handle.
		result = NMicrophoneGetSoundSampleEx(getHandle(), rTimeStamp, rDuration, rhObj);
		NResult.check(result);
		HNObject hObj = rhObj.getValue();
		try {
			NSoundBuffer nSoundBuffer = fromHandle(hObj, NSoundBuffer.class);
			// Ownership of the handle has passed to the returned object
			hObj = null;
			// Both native values go through NTypes.toDuration before being stored, so
			// CaptureResult holds the converted values, not the raw ones.
			return new CaptureResult(nSoundBuffer, NTypes.toDuration(rTimeStamp.getValue()), NTypes.toDuration(rDuration.getValue()));
		} finally {
			unref(hObj);
		}
	}

	private static native int NMicrophoneTypeOf(HNObjectByReference rhValue);

	private static native int NMicrophoneGetSoundSample(HNObject hDevice, HNObjectByReference rhSoundBuffer);

	private static native int NMicrophoneGetSoundSampleEx(HNObject hDevice, LongByReference timeStamp, LongByReference duration, HNObjectByReference rhSoundBuffer);

	/**
	 * Built only by getSoundSampleWithTimeStamp through the private constructor. Its fields are
	 * never reassigned after construction.
	 */
	public static final class CaptureResult {
		
		private NSoundBuffer soundBuffer;
		private long timeStamp;  
		private long duration;  
		
		private CaptureResult(NSoundBuffer soundBuffer, long timeStamp, long duration) {
			this.soundBuffer = soundBuffer;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}
		
		/**
		 * Gets sound buffer captured sound sample.
		 * @return Sound buffer
		 */
		public NSoundBuffer getSoundBuffer() {
			return soundBuffer;
		}
		
		/**
		 * Gets the value of time stamp of sound sample.
		 * @return Value of time stamp
		 */
		public long getTimeStamp() {
			return timeStamp;
		}
		
		/**
		 * Gets the value of duration of sound sample.
		 * @return Value of duration of sample
		 */
		public long getDuration() {
			return duration;
		}
	}
}
