/*
 * Wraps a native media source, which may be a capture device found by enumeration or a file or URL
 * opened by the static factories, and exposes its identifier, display name, media types and
 * formats. Factories and the enumerator obtain native handles and wrap them as NMediaSource
 * objects, releasing any handle whose wrapping fails. Format calls take an NMediaType and pass its
 * int value to native code. The static block binds the native methods and registers a factory that
 * wraps handles without claiming them, and the FLAG constants are single-bit options for the flags
 * arguments.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;

public final class NMediaSource extends NObject implements Cloneable {
	/**
	 * Each flag occupies its own bit, so options combine with bitwise OR; for example
	 * FLAG_PREFER_DIRECT_SHOW | FLAG_DO_NOT_USE_VLC is 0x04 | 0x20 = 0x24.
	 */
	public static final int FLAG_DO_NOT_USE_DIRECT_SHOW = 0x00000001;
	public static final int FLAG_DO_NOT_USE_WINDOWS_MEDIA_FOUNDATION = 0x00000002;
	public static final int FLAG_PREFER_DIRECT_SHOW = 0x00000004;
	public static final int FLAG_ALLOW_DUPLICATE_DEVICES = 0x00000008;
	public static final int FLAG_DO_NOT_USE_WINDOWS_MEDIA = 0x00000010;
	public static final int FLAG_DO_NOT_USE_VLC = 0x00000020;
	public static final int FLAG_PREFER_WINDOWS_MEDIA_FOUNDATION = 0x00000040;
	public static final int FLAG_PREFER_WINDOWS_MEDIA = 0x00000080;

	static {
		// Binds the native methods and registers the type lookup and a factory that wraps handles
		// with claimHandle false.
		Native.register(NMediaSource.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaSourceTypeOf(rhValue);
			}
		}, NMediaSource.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NMediaSource(handle, false);
			}
		}, NMediaFormat.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceTypeOf(rhValue));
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
	 * Enumerates with no option flags.
	 */
	public static NMediaSource[] enumDevices(EnumSet<NMediaType> mediaType) {
		return enumDevices(mediaType, 0);
	}

	/**
	 * Native code returns a pointer to an array of device handles plus a count. If building the
	 * NObjectArray throws, d is still null and unrefArray releases the raw handles; otherwise the
	 * wrapper array is disposed in finally, after getObjectArray has produced the returned Java
	 * array.
	 */
	public static NMediaSource[] enumDevices(EnumSet<NMediaType> mediaType, int flags) {
		PointerByReference rarhDevices = new PointerByReference();
		IntByReference rDeviceCount = new IntByReference();
		NResult.check(NMediaSourceEnumDevices(NTypes.getValue(mediaType), flags, rarhDevices, rDeviceCount));
		Pointer arhDevices = rarhDevices.getValue();
		int deviceCount = rDeviceCount.getValue();
		NObjectArray<NMediaSource> d = null;
		try {
			d = new NObjectArray<NMediaSource>(NMediaSource.class, arhDevices, deviceCount);
			return d.getObjectArray();
		} finally {
			if (d == null) {
				unrefArray(arhDevices, deviceCount);
			} else {
				d.dispose();
			}
		}
	}

	public static NMediaSource fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}

	/**
	 * The inner finally releases the new handle only if wrapping threw, and the outer finally
	 * always disposes the native copy of the file name.
	 */
	public static NMediaSource fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NMediaSourceCreateFromFileN(hFileName.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NMediaSource value = fromHandle(hValue, NMediaSource.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hFileName.dispose();
		}

	}

	public static NMediaSource fromUrl(String url) throws IOException {
		return fromUrl(url, 0);
	}

	/**
	 * Same flow as fromFile(String, int), but through the URL entry point.
	 */
	public static NMediaSource fromUrl(String url, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hUrl = new NStringWrapper(url);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NMediaSourceCreateFromUrlN(hUrl.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NMediaSource value = fromHandle(hValue, NMediaSource.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hUrl.dispose();
		}
	}

	public static NMediaSource fromUrl(URI url) throws IOException {
		return fromUrl(url, 0);
	}

	/**
	 * A null URI is rejected here; otherwise its string form goes to the String overload.
	 */
	public static NMediaSource fromUrl(URI url, int flags) throws IOException {
		if (url == null) {
			throw new NullPointerException("url");
		}
		return fromUrl(url.toString(), flags);
	}

	private NMediaSource(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Uses the same array ownership handling as enumDevices; a null mediaType fails with
	 * NullPointerException at getValue before the native call.
	 */
	public NMediaFormat[] getFormats(NMediaType mediaType) {
		PointerByReference rarhFormats = new PointerByReference();
		IntByReference rFormatCount = new IntByReference();
		NResult.check(NMediaSourceGetFormats(getHandle(), mediaType.getValue(), rarhFormats, rFormatCount));
		Pointer arhFormats = rarhFormats.getValue();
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

	/**
	 * Releases the raw format handle only if wrapping it fails.
	 */
	public NMediaFormat getCurrentFormat(NMediaType mediaType) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceGetCurrentFormat(getHandle(), mediaType.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMediaFormat value = fromHandle(hValue, NMediaFormat.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Passes the format's handle, obtained through toHandle, with the media type's int value to
	 * the native setter.
	 */
	public void setCurrentFormat(NMediaType mediaType, NMediaFormat format) {
		NResult.check(NMediaSourceSetCurrentFormat(getHandle(), mediaType.getValue(), toHandle(format)));
	}

	/**
	 * The native string is freed in finally, so it is released even if conversion throws;
	 * getDisplayName follows the same pattern.
	 */
	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMediaSourceGetIdN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public String getDisplayName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMediaSourceGetDisplayNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Decodes the native mask through NMediaType.getSet, which throws if the mask holds a bit that
	 * no constant covers.
	 */
	public EnumSet<NMediaType> getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaSourceGetMediaType(getHandle(), rValue));
		return NMediaType.getSet(rValue.getValue());
	}

	private static native int NMediaSourceCreateFromFileN(HNString hFileName, int flags, HNObjectByReference rhValue);

	private static native int NMediaSourceCreateFromUrlN(HNString hUrl, int flags, HNObjectByReference rhValue);

	private static native int NMediaSourceEnumDevices(int mediaType, int flags, PointerByReference rarhDevices, IntByReference rDeviceCount);

	private static native int NMediaSourceGetCurrentFormat(HNObject handle, int mediaType, HNObjectByReference rhValue);

	private static native int NMediaSourceGetDisplayNameN(HNObject handle, HNStringByReference rhValue);

	private static native int NMediaSourceGetFormats(HNObject handle, int mediaType, PointerByReference rarhFormats, IntByReference rFormatCount);

	private static native int NMediaSourceGetIdN(HNObject handle, HNStringByReference rhValue);

	private static native int NMediaSourceGetMediaType(HNObject handle, IntByReference rValue);

	private static native int NMediaSourceSetCurrentFormat(HNObject handle, int mediaType, HNObject format);

	private static native int NMediaSourceTypeOf(HNObjectByReference rhValue);
}
