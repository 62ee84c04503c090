/*
 * Wraps a native recoverer object from the biometrics library: open turns a file name into a
 * native handle and wraps it, and readNext, getData and getImage each pass that handle to a native
 * call, check the returned status with NResult.check and convert any output handle into a Java
 * object. The constructor is private, so instances come only from open or from the factory
 * registered with NTypeMap. Every method that returns a handle follows one pattern: the local
 * handle is released in finally unless wrapping succeeded and cleared it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometric;
import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public class NImageRecoverer extends NObject {

	static {
		// Binds the native methods declared below to the biometrics library, so this has to run
		// before any of them is called.
		Native.register(NImageRecoverer.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type callback and a factory that wraps an existing handle with
		// claimHandle false, so the type map can build this class from a native handle.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageRecovererTypeOf(rhValue);
			}

		}, NImageRecoverer.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImageRecoverer(handle, false);
			}
		}, NBiometric.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageRecovererTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing the local handle hands it over to the wrapper; if fromHandle throws, the
			// finally block still releases it.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public static NImageRecoverer open(String fileName) {
		HNObjectByReference rhRecoverer = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(NImageRecovererOpen(hFileName.getHandle(), rhRecoverer));
		} finally {
			// The file name wrapper is disposed as soon as the native open returns, whether or not
			// the call succeeded.
			hFileName.dispose();
		}
		HNObject hRecoverer = rhRecoverer.getValue();
		try {
			NImageRecoverer recoverer = fromHandle(hRecoverer, NImageRecoverer.class);
			hRecoverer = null;
			return recoverer;
		} finally {
			unref(hRecoverer);
		}
	}

	private NImageRecoverer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final boolean readNext(){
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NImageRecovererReadNext(getHandle(), rValue));
		return rValue.getValue();
	}

	public final NBuffer getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageRecovererGetData(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, true, false, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public final NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageRecovererGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, false, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NImageRecovererTypeOf(HNObjectByReference rhValue);

	private static native int NImageRecovererOpen(HNString hFileName, HNObjectByReference rhRecoverer);

	private static native int NImageRecovererReadNext(HNObject hRecoverer, BooleanByReference rValue);

    private static native int NImageRecovererGetData(HNObject hRecoverer, HNObjectByReference rhValue);

    private static native int NImageRecovererGetImage(HNObject hRecoverer, HNObjectByReference rhValue);
}
