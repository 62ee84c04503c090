package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NSampleFormat;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Describe representation of sound samples.
 */
public final class NSoundFormat extends NSampleFormat {

	/** Defines undefined sound type. */
	public static final NSoundFormat UNDEFINED;
	/** Single channel 8-bit unsigned integer. */
	public static final NSoundFormat MONO_8U;
	/** Single channel 8-bit signed integer. */
	public static final NSoundFormat MONO_8S;
	/** Single channel 16-bit unsigned integer. */
	public static final NSoundFormat MONO_16U;
	/** Single channel 16-bit signed integer. */
	public static final NSoundFormat MONO_16S;
	/** Single channel 32-bit unsigned integer. */
	public static final NSoundFormat MONO_32U;
	/** Single channel 32-bit signed integer. */
	public static final NSoundFormat MONO_32S;
	/** Single channel 64-bit unsigned integer. */
	public static final NSoundFormat MONO_64U;
	/** Single channel 64-bit signed integer. */
	public static final NSoundFormat MONO_64S;
	/** Single channel 32-bit float. */
	public static final NSoundFormat MONO_32F;
	/** Single channel 64-bit float. */
	public static final NSoundFormat MONO_64F;
	/** Double channel (stereo) 8-bit unsigned integer. */
	public static final NSoundFormat STEREO_8U;
	/** Double channel (stereo) 8-bit signed integer. */
	public static final NSoundFormat STEREO_8S;
	/** Double channel (stereo) 16-bit unsigned integer. */
	public static final NSoundFormat STEREO_16U;
	/** Double channel (stereo) 16-bit signed integer. */
	public static final NSoundFormat STEREO_16S;
	/** Double channel (stereo) 32-bit unsigned integer. */
	public static final NSoundFormat STEREO_32U;
	/** Double channel (stereo) 32-bit signed integer. */
	public static final NSoundFormat STEREO_32S;
	/** Double channel (stereo) 64-bit unsigned integer. */
	public static final NSoundFormat STEREO_64U;
	/** Double channel (stereo) 64-bit signed integer. */
	public static final NSoundFormat STEREO_64S;
	/** Double channel (stereo) 32-bit float. */
	public static final NSoundFormat STEREO_32F;
	/** Double channel (stereo) 64-bit float. */
	public static final NSoundFormat STEREO_64F;

	/**
	 * Each native method is bound by its exact name in the static block below, so the name must
	 * match the exported symbol.
	 */
	private static native int NSoundFormatTypeOf(HNObjectByReference rhValue);

	private static native int NSoundFormatCalcBlockSize(int bitsPerSample, int length, NativeSizeByReference rValue);

	private static native int NSoundFormatCreate(int soundType, int channelCount, int channelFormat, int bitsPerChannel, IntByReference rValue);

	private static native int NSoundFormatGetBlockSize(int value, int length, NativeSizeByReference rValue);

	private static native int NSoundFormatGetSoundType(int value);

	private static native boolean NSoundFormatIsValid(int value);

	private static native int NSoundFormatToStringN(int value, HNString format, HNStringByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If wrapping the handle throws, the catch releases it before rethrowing so the native
			// reference is not leaked.
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		// The created object now owns the handle.
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * This function calculates block size.
	 * @param bitsPerSample Number of bits per sample.
	 * @param length Length of block.
	 * @return Block size in bytes.
	 */
	public static int calcBlockSize(int bitsPerSample, int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		// check throws on a failing result code, so rValue is only read after a successful call.
		NResult.check(NSoundFormatCalcBlockSize(bitsPerSample, length, rValue));
		// Narrows the native size to int; calcBlockLongSize returns the value without narrowing
		// for blocks beyond int range.
		return rValue.getValue().intValue();
	}

	/**
	 * This function calculates block size.
	 * @param bitsPerSample Number of bits per sample.
	 * @param length Length of block.
	 * @return Block size in bytes.
	 */
	public static long calcBlockLongSize(int bitsPerSample, int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatCalcBlockSize(bitsPerSample, length, rValue));
		return rValue.getValue().longValue();
	}

	static {
		Native.register(NSoundFormat.class, NMedia.NATIVE_LIBRARY);
		// Registers NSoundFormat as an int-valued type, with NSoundType passed alongside it.
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) { return NSoundFormatTypeOf(rhValue); }
		}, NSoundFormat.class, NSoundType.class);
	}

	static {
		// Static blocks run in textual order, so the natives are registered before these constants
		// are built.
		UNDEFINED = new NSoundFormat(0);
		MONO_8U = new NSoundFormat(3149825);
		MONO_8S = new NSoundFormat(3215361);
		MONO_16U = new NSoundFormat(4198401);
		MONO_16S = new NSoundFormat(4263937);
		MONO_32U = new NSoundFormat(5246977);
		MONO_32S = new NSoundFormat(5312513);
		MONO_64U = new NSoundFormat(6295553);
		MONO_64S = new NSoundFormat(6361089);
		MONO_32F = new NSoundFormat(5378049);
		MONO_64F = new NSoundFormat(6426625);

		STEREO_8U = new NSoundFormat(3153922);
		STEREO_8S = new NSoundFormat(3219458);
		STEREO_16U = new NSoundFormat(4202498);
		STEREO_16S = new NSoundFormat(4268034);
		STEREO_32U = new NSoundFormat(5251074);
		STEREO_32S = new NSoundFormat(5316610);
		STEREO_64U = new NSoundFormat(6299650);
		STEREO_64S = new NSoundFormat(6365186);
		STEREO_32F = new NSoundFormat(5382146);
		STEREO_64F = new NSoundFormat(6430722);

	}

	/**
	 * Returns display text for specified sound format.
	 * @return A string that represent this instance.
	 */
	@Override
	public final String toString() {
		// Delegates with no format string.
		return toString(null);
	}

	/**
	 * Creates a string that represents current object.
	 * @param format String that contains format specifications.
	 * @return A string that represent this instance.
	 */
	public final String toString(String format) {
		// The wrapper holds a native string; the outer finally disposes it even if the native call
		// or the conversion throws.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NSoundFormatToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// The Java string is produced before the finally frees the native string, so
				// freeing it cannot affect the result.
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * Create sound format.
	 * @param soundType Type of sound channels.
	 * @param channelCount Number of channels.
	 * @param channelFormat Format of channel data.
	 * @param bitsPerChannel Channel size in bits.
	 */
	public NSoundFormat(NSoundType soundType, int channelCount, NChannelFormat channelFormat, int bitsPerChannel) {
		IntByReference rValue = new IntByReference();
		// soundType and channelFormat must not be null, since getValue is called on both.
		NResult.check(NSoundFormatCreate(soundType.getValue(), channelCount, channelFormat.getValue(), bitsPerChannel, rValue));
		// The format value comes from the native library; nothing is computed in Java.
		this.value = rValue.getValue();
	}

	public int getBlockSize(int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatGetBlockSize(value, length, rValue));
		// Narrowed to int as in calcBlockSize; getBlockLongSize keeps the full size.
		return rValue.getValue().intValue();
	}

	public long getBlockLongSize(int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatGetBlockSize(value, length, rValue));
		return rValue.getValue().longValue();
	}

	public NSoundType getSoundType() {
		return NSoundType.get(NSoundFormatGetSoundType(value));
	}

	public boolean isValid() {
		return NSoundFormatIsValid(value);
	}

	/**
	 * Constructs a NSoundFormat element.
	 * @param value Initial value of format that will be set to a created object.
	 */
	public NSoundFormat(int value) {
		// Any int is accepted without checking; isValid() asks the native library whether it is a
		// real format.
		super(value);
	}
}
