/*
 * Provides helpers for one-byte tag values. Each helper range-checks an int to 0..255, casts it to
 * byte, and calls the native library to test it for validity or to format it as text. The natives
 * are bound in the static initializer, and nativeTypeOf wraps the native type handle as an NType.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class SimpleTag {

	static {
		Native.register(SimpleTag.class, NMedia.NATIVE_LIBRARY);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTagTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Passes a null format on to the native call through NStringWrapper.
	 */
	public String toString(int value) {
		return toString(value, null);
	}

	public String toString(int value, String format) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		// The native string handle is freed once it has been converted to a Java String. The
		// format wrapper is disposed in the outer finally, so this happens even when the status
		// check fails before any string exists.
		@SuppressWarnings("resource")
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(SimpleTagToStringN((byte) value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * Values outside 0..255 throw rather than wrap around in the byte cast, where 256 would
	 * otherwise become 0.
	 */
	public boolean isValid(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return SimpleTagIsValid((byte) value);
	}

	private static native boolean SimpleTagIsValid(byte value);
	private static native int SimpleTagToStringN(byte value, HNString format, HNStringByReference rhValue);
	private static native int SimpleTagTypeOf(HNObjectByReference rhValue);
}
