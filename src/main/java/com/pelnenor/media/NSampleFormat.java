/*
 * Wraps an integer sample-format code and answers each question about it (channels, bit and byte
 * sizes, palette, planes, channel type) by passing that code to a native function, so the Java
 * side stores nothing but the code. Subclasses supply the code through the protected constructor.
 * The static block binds the natives and registers this class and its listed subtypes as integer
 * types. Equality and hashing rest on the code alone.
 */
package com.pelnenor.media;

import com.pelnenor.images.NPixelFormat;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NIntType;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.sound.NSoundFormat;
import com.sun.jna.Native;

public abstract class NSampleFormat implements NIntType {
	static {
		// Native.register binds each private native method declared here to the media library, so
		// it must run before any of them is called; the static initializer makes that happen on
		// first use of the class.
		Native.register(NSampleFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addIntType(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NSampleFormatTypeOf(rhValue);
			}
		}, NSampleFormat.class, NSoundFormat.class, NPixelFormat.class, NExtraChannel.class, NChannelFormat.class);
	}

	private static native int NSampleFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status goes through NResult.check before rhValue is read, so the out handle is only
		// taken after the call has been checked.
		NResult.check(NSampleFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
        	NType value = NObject.fromHandle(hValue, true, true, NType.class);
        	hValue = null;
        	return value;
        } finally {
        	NObject.unref(hValue);
        }
	}

	/**
	 * The native sample-format code; every getter below forwards it unchanged.
	 */
	protected int value;

	/**
	 * Leaves value at 0 until a subclass assigns it; the getters pass whatever value holds at the
	 * time.
	 */
	protected NSampleFormat() {

	}

	protected NSampleFormat(int value) {
		this.value = value;
	}

	@Override
	public final int getValue() {
		return value;
	}

	@Override
	public final int hashCode() {
		return value;
	}

	@Override
	public final boolean equals(Object obj) {
		// Any NSampleFormat subclass matches, so a sound format and a pixel format carrying the
		// same code compare equal; hashCode returns that same code, which keeps the two methods
		// consistent.
		if (obj instanceof NSampleFormat) {
			NSampleFormat other = (NSampleFormat)obj;
			if (value == other.value) {
				return true;
			}
		}
		return false;
	}

	public final int MAX_CHANNEL_COUNT = 15;

	private static native int NSampleFormatGetExtraChannel(int sampleFormat);

	public final NExtraChannel getExtraChannel() {
		// The native function returns an int code that NExtraChannel.get maps to its Java type;
		// getChannelFormat does the same through NChannelFormat.get.
		return NExtraChannel.get(NSampleFormatGetExtraChannel(value));
	}

	private static native int NSampleFormatGetChannelCount(int sampleFormat);

	public final int getChannelCount() {
		return NSampleFormatGetChannelCount(value);
	}

	private static native int NSampleFormatGetChannelFormat(int sampleFormat);

	public final NChannelFormat getChannelFormat() {
		return NChannelFormat.get(NSampleFormatGetChannelFormat(value));
	}

	private static native int NSampleFormatGetBitsPerChannel(int sampleFormat);

	public final int getBitsPerChannel() {
		return NSampleFormatGetBitsPerChannel(value);
	}

	private static native boolean NSampleFormatIsIndexed(int sampleFormat);

	public final boolean isIndexed() {
		return NSampleFormatIsIndexed(value);
	}

	private static native int NSampleFormatGetBitsPerIndex(int sampleFormat);

	public final int getBitsPerIndex() {
		return NSampleFormatGetBitsPerIndex(value);
	}

	private static native int NSampleFormatGetMaxPaletteLength(int sampleFormat);

	public final int getMaxPaletteLength() {
		return NSampleFormatGetMaxPaletteLength(value);
	}

	private static native boolean NSampleFormatIsSeparated(int sampleFormat);

	public final boolean isSeparated() {
		return NSampleFormatIsSeparated(value);
	}

	private static native int NSampleFormatGetPlaneCount(int sampleFormat);

	public final int getPlaneCount() {
		return NSampleFormatGetPlaneCount(value);
	}

	private static native int NSampleFormatGetBitsPerValue(int sampleFormat);

	public final int getBitsPerValue() {
		return NSampleFormatGetBitsPerValue(value);
	}

	private static native int NSampleFormatGetBitsPerSample(int sampleFormat);

	public final int getBitsPerSample() {
		return NSampleFormatGetBitsPerSample(value);
	}

	private static native int NSampleFormatGetBitsPerPaletteEntry(int sampleFormat);

	public final int getBitsPerPaletteEntry() {
		return NSampleFormatGetBitsPerPaletteEntry(value);
	}

	private static native NativeSize NSampleFormatGetBytesPerChannel(int sampleFormat);

	public final int getBytesPerChannel() {
		// The native size is narrowed to int with intValue; the other byte getters below do the
		// same.
		return NSampleFormatGetBytesPerChannel(value).intValue();
	}

	private static native NativeSize NSampleFormatGetBytesPerValue(int sampleFormat);

	public final int getBytesPerValue() {
		return NSampleFormatGetBytesPerValue(value).intValue();
	}

	private static native NativeSize NSampleFormatGetBytesPerSample(int sampleFormat);

	public final int getBytesPerSample() {
		return NSampleFormatGetBytesPerSample(value).intValue();
	}

	private static native NativeSize NSampleFormatGetBytesPerPaletteEntry(int sampleFormat);

	public final int getBytesPerPaletteEntry() {
		return NSampleFormatGetBytesPerPaletteEntry(value).intValue();
	}

	private static native int NSampleFormatGetChannelType(int sampleFormat, HNObjectByReference rhChannelType);

	public final NType getChannelType() {
		HNObjectByReference rhChannelType = new HNObjectByReference();
		NResult.check(NSampleFormatGetChannelType(value, rhChannelType));
		HNObject hChannelType = rhChannelType.getValue();
		try {
        	NType channelType = NObject.fromHandle(hChannelType, true, true, NType.class);
        	// Same ownership rule as nativeTypeOf: once the wrapper is built the local handle is
        	// cleared, so the finally block unrefs it only if fromHandle threw.
        	hChannelType = null;
        	return channelType;
        } finally {
        	NObject.unref(hChannelType);
        }
	}
}
