/*
 * Wraps a native media format object that is reached through a handle. The static block binds the
 * natives and registers the type with NTypeMap. It passes a factory that wraps raw handles as
 * NMediaFormat, together with the NAudioFormat, NVideoFormat and NMediaTypes classes. Each
 * accessor calls its native function with getHandle(), passes the status code to NResult.check,
 * and then reads the out-parameter. Subclasses such as NAudioFormat add fields for specific media
 * types on top of these shared accessors.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NExpandableObject;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public class NMediaFormat extends NExpandableObject {

	static {
		Native.register(NMediaFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaFormatTypeOf(rhValue);
			}
		}, NMediaFormat.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaFormat(handle, false);
			}
		}, NAudioFormat.class, NVideoFormat.class, NMediaTypes.class);
	}

	/**
	 * Obtains runtime type information of this type.
	 *
	 * @return runtime type information of this type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaFormatTypeOf(rhValue));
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
	 * Package-private: subclasses pass their handle and claim flag straight through to
	 * NExpandableObject.
	 */
	NMediaFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final boolean isCompatibleWith(NMediaFormat other) {
		BooleanByReference rResult = new BooleanByReference();
		// The other format is converted with toHandle, and the native library writes the answer
		// into rResult.
		NResult.check(NMediaFormatIsCompatibleWith(getHandle(), toHandle(other), rResult));
		return rResult.getValue();
	}

	public final NMediaType getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaFormatGetMediaType(getHandle(), rValue));
		// The native integer is converted to an NMediaType constant.
		return NMediaType.get(rValue.getValue());
	}

	/**
	 * Returned as a raw int whose meaning depends on the media type; for audio it matches
	 * NAudioFormat codes such as PCM = 1 or MP3 = 85.
	 */
	public final int getMediaSubtype() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaFormatGetMediaSubtype(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void setMediaSubtype(int value) {
		NResult.check(NMediaFormatSetMediaSubtype(getHandle(), value));
	}

	private static native int NMediaFormatTypeOf(HNObjectByReference rhValue);

	private static native int NMediaFormatIsCompatibleWith(HNObject handle, HNObject other, BooleanByReference rResult);

	private static native int NMediaFormatGetMediaType(HNObject handle, IntByReference rValue);

	private static native int NMediaFormatGetMediaSubtype(HNObject handle, IntByReference rValue);

	private static native int NMediaFormatSetMediaSubtype(HNObject handle, int value);
}
