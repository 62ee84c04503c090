/*
 * Wraps a native biometric object in Java, and each accessor makes one native call on this
 * object's handle. Every call returns an int status that goes to NResult.check before any
 * out-value is read. The static block binds the natives with JNA. It also records this class in
 * NTypeMap with a type-of callback, a factory that builds instances from handles, and the listed
 * related classes. Getters that return objects take the returned handle, wrap it, and release it
 * in finally only when wrapping fails. Strings cross as native string handles: wrapped and
 * disposed going in, converted and freed coming out.
 */
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

/**
 * Common base class for biometric objects.<br>
 * Biometric object - object containing some biometric data, that was obtained/extracted from source data.<br>
 * E.g: face image, fingerprint image, fingerprint template, finger minutiae, iris template, voice sample, etc.
 */
public class NBiometric extends NObject {

	/**
	 * Gets native NDT type of this class.
	 */
	public static NType nativeTypeOf() {
		// The native call fills rhValue with a type handle, and the status check runs before that
		// handle is read.
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
		} finally {
			// On success hValue was set to null above, so a handle only reaches this call when
			// fromHandle threw.
			unref(hValue);
		}
		return value;
	}

	/**
	 * Native.register in the static block binds these methods to library functions by name. Each
	 * one returns a status code, and its out-value comes back through the by-reference argument.
	 */
	private static final native int NBiometricGetBiometricType(HNObject handle, IntByReference rValue);
	private static final native int NBiometricGetCaptureOptions(HNObject handle, IntByReference rValue);
	private static final native int NBiometricGetError(HNObject handle, HNObjectByReference rhValue);
	private static final native int NBiometricGetFileName(HNObject handle, HNStringByReference rhValue);
	private static final native int NBiometricGetHasMoreSamples(HNObject handle, BooleanByReference rValue);
	private static final native int NBiometricGetParentObject(HNObject handle, HNObjectByReference rhValue);
	private static final native int NBiometricGetSampleBuffer(HNObject handle, HNObjectByReference rhValue);
	private static final native int NBiometricGetSessionId(HNObject handle, IntByReference rValue);
	private static final native int NBiometricGetStatus(HNObject handle, IntByReference rValue);
	private static final native int NBiometricSetCaptureOptions(HNObject handle, int value);
	private static final native int NBiometricSetFileNameN(HNObject handle, HNString value);
	private static final native int NBiometricSetHasMoreSamples(HNObject handle, boolean value);
	private static final native int NBiometricSetSampleBuffer(HNObject handle, HNObject sampleBuffer);
	private static final native int NBiometricSetSessionId(HNObject handle, int value);
	private static final native int NBiometricSetStatus(HNObject handle, int value);
	private static final native int NBiometricTypeOf(HNObjectByReference rhValue);

	static {
		// Binding runs at class load, so it is done before any method below can call a native.
		Native.register(NBiometric.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class with its type-of callback and handle factory, together with the
		// classes listed after the factory.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTypeOf(rhValue);
			}
		}, NBiometric.class,
		new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometric(handle, false);
			}
		},
		NFace.class, NIris.class, NVoice.class, NFrictionRidge.class, NBiometricTypes.class,
		NSubject.class, NBiometricCaptureOption.class);
	}

	NBiometric(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The cast throws ClassCastException if the inherited owner is not an NSubject.
	 */
	@Override
	public final NSubject getOwner() {
		return (NSubject)super.getOwner();
	}

	public final EnumSet<NBiometricType> getBiometricType() {
		IntByReference rValue = new IntByReference();
		int result = NBiometricGetBiometricType(getHandle(), rValue);
		NResult.check(result);
		// The native int holds several type bits, so it converts to an EnumSet rather than a
		// single constant.
		return NBiometricType.getSet(rValue.getValue());
	}

	public final EnumSet<NBiometricCaptureOption> getCaptureOptions() {
		IntByReference rValue = new IntByReference();
		int result = NBiometricGetCaptureOptions(getHandle(), rValue);
		NResult.check(result);
		return NBiometricCaptureOption.getSet(rValue.getValue());
	}

	public final void setCaptureOptions(EnumSet<NBiometricCaptureOption> value) {
		// Folds the set back into the single int the native setter takes.
		int result = NBiometricSetCaptureOptions(getHandle(), NTypes.getValue(value));
		NResult.check(result);
	}

	public final NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		int result = NBiometricGetStatus(getHandle(), rValue);
		NResult.check(result);
		return NBiometricStatus.get(rValue.getValue());
	}

	public final void setStatus(NBiometricStatus value) {
		// A null value throws NullPointerException here, before any native call is made.
		int result = NBiometricSetStatus(getHandle(), value.getValue());
		NResult.check(result);
	}

	public final boolean hasMoreSamples() {
		BooleanByReference rValue = new BooleanByReference();
		int result = NBiometricGetHasMoreSamples(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue();
	}

	public final void setHasMoreSamples(boolean value) {
		int result = NBiometricSetHasMoreSamples(getHandle(), value);
		NResult.check(result);
	}

	public final int getSessionId() {
		IntByReference rValue = new IntByReference();
		int result = NBiometricGetSessionId(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue();
	}

	public final void setSessionId(int value) {
		int result = NBiometricSetSessionId(getHandle(), value);
		NResult.check(result);
	}

	public final NBiometricAttributes getParentObject() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricGetParentObject(getHandle(), rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NBiometricAttributes value;
		try {
			// Uses the same ownership hand-off as nativeTypeOf: the wrapper keeps the handle, and
			// only a failed wrap releases it.
			value = NObject.fromHandle(hValue, NBiometricAttributes.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * Image file name.
	 */
	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		int result = NBiometricGetFileName(getHandle(), rhValue);
		NResult.check(result);
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// The native string is freed in finally, so it is released even when the conversion
			// throws. The return value is computed before this runs.
			NTypes.free(rhValue.getValue());
		}
	}

	public void setFileName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			int result = NBiometricSetFileNameN(getHandle(), hValue.getHandle());
			NResult.check(result);
		} finally {
			// Disposing in finally frees the temporary native string even when NResult.check
			// throws.
			hValue.dispose();
		}
	}

	/**
	 * Buffer which contains original biometric data.<br>
	 * Depending on source data from which biometric object was obtained/extracted,
	 * this buffer can be unsupported image file, supported image file, RAW sample, etc.
	 */
	public final NBuffer getSampleBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricGetSampleBuffer(getHandle(), rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NBuffer value;
		try {
			// Same hand-off: hValue becomes null once the NBuffer owns the handle.
			value = fromHandle(hValue, NBuffer.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	public final void setSampleBuffer(NBuffer sampleBuffer) {
		// Passes the buffer's handle directly, without wrapping or releasing anything here.
		int result = NBiometricSetSampleBuffer(getHandle(), NObject.toHandle(sampleBuffer));
		NResult.check(result);
	}

	public Throwable getError() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricGetError(getHandle(), rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			return NError.get(hValue);
		} finally {
			// Unlike the other getters, this one releases the handle in every case, after
			// NError.get has built the Throwable from it.
			unref(hValue);
		}
	}

}
