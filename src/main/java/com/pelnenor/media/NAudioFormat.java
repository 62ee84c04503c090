package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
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
import com.sun.jna.ptr.IntByReference;

/**
 * Audio-specific media format: channel count, sample rate and bits per channel over a native
 * handle.
 */
public final class NAudioFormat extends NMediaFormat {

	static {
		// Binds this class's native methods to the NMedia library. It also registers a factory so
		// handles of this native type are wrapped as NAudioFormat without claiming them.
		Native.register(NAudioFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAudioFormatTypeOf(rhValue);
			}
		}, NAudioFormat.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NAudioFormat(handle, false);
			}
		});
	}

	/**
	 * Obtains runtime type information of this type.
	 *
	 * @return runtime type information of this type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAudioFormatTypeOf(rhValue));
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
	 * Unknown media format type.
	 */
	public static final int UNKNOWN = 0;
	/**
	 * Pulse Code Modulation (PCM)
	 */
	public static final int PCM = 1;
	/**
	 * Floating-point PCM.
	 */
	public static final int FLOAT = 3;
	/**
	 * DTS.
	 */
	public static final int DTS = 8;
	/**
	 * DRM encoded.
	 */
	public static final int DRM = 9;
	/**
	 * MSP1.
	 */
	public static final int MSP1 = 10;
	/**
	 * MPEG 1 and MPEG 2.
	 */
	public static final int MPEG = 80;
	/**
	 * DOLBY AC3 SPDIF.
	 */
	public static final int DOLBY_AC3_SPDIF = 146;
	/**
	 * MPEG-1 or MPEG-2 Audio Stream, Layer I, II and III.
	 */
	public static final int MP3 = 85;
	/**
	 * WINDOWS AUDIO VERSION 8.
	 */
	public static final int WM_AUDIO_V8 = 353;
	/**
	 * WINDOWS AUDIO VERSION 9.
	 */
	public static final int WM_AUDIO_V9 = 354;
	/**
	 * WINDOWS AUDIO LOSSLESS.
	 */
	public static final int WM_AUDIO_LOSSLESS = 355;
	/**
	 * WMA SPDIF.
	 */
	public static final int WMA_SPDIF = 356;
	/**
	 * Advanced Audio Coding with Audio Data Transport Stream (ADTS) framing.
	 */
	public static final int ADTS = 0x1600;
	/**
	 * Advanced Audio Coding (AAC).
	 */
	public static final int AAC = 0x1610;
	/**
	 * Advanced Audio Coding (AAC) in raw format.
	 */
	public static final int RAW_AAC1 = 255;

	/**
	 * Used by the type-map factory for handles this object does not own.
	 */
	private NAudioFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates new instance of this class.
	 */
	public NAudioFormat() {
		// The freshly created handle is claimed, so this object owns it.
		this(create(), true);
	}

	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NAudioFormatCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * Returns string representation of the specified media subtype value.
	 * @param value media subtype value.
	 * @return string representation of the specified media subtype value.
	 */
	public String mediaSubtypeToString(int value) {
		return mediaSubtypeToString(value, null);
	}

	/**
	 * Returns string representation of the specified media subtype value.
	 * @param value media subtype value.
	 * @param format string value to format the output.
	 * @return string representation of the specified media subtype value.
	 */
	public static String mediaSubtypeToString(int value, String format) {
		// The wrapper is disposed in the outer finally even if the native call or conversion
		// throws.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NAudioFormatMediaSubtypeToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// The native string is converted before it is freed; reversing these would read
				// released memory.
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * Returns audio channel count.
	 * @return audio channel count.
	 */
	public int getChannelCount() {
		IntByReference rValue = new IntByReference();
		// The native status is checked before the out-value is read, so a failed call never
		// returns the default 0.
		NResult.check(NAudioFormatGetChannelCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets audio channel count.
	 * @param value audio channel count.
	 */
	public void setChannelCount(int value) {
		// No range check is done here; whatever the native call accepts is stored.
		NResult.check(NAudioFormatSetChannelCount(getHandle(), value));
	}

	/**
	 * Returns sample count per second.
	 * @return sample count per second.
	 */
	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets sample count per second.
	 * @param value sample count per second.
	 */
	public void setSampleRate(int value) {
		NResult.check(NAudioFormatSetSampleRate(getHandle(), value));
	}

	/**
	 * Returns the number of bits in one sample per channel.
	 * @return the number of bits in one sample per channel.
	 */
	public int getBitsPerChannel() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetBitsPerChannel(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the number of bits in one sample per channel.
	 * @param value the number of bits in one sample per channel.
	 */
	public void setBitsPerChannel(int value) {
		NResult.check(NAudioFormatSetBitsPerChannel(getHandle(), value));
	}

	private static native int NAudioFormatCreate(HNObjectByReference rHandle);

	private static native int NAudioFormatTypeOf(HNObjectByReference rhValue);

	private static native int NAudioFormatMediaSubtypeToStringN(int value, HNString format, HNStringByReference rhValue);

	private static native int NAudioFormatGetChannelCount(HNObject handle, IntByReference rValue);

	private static native int NAudioFormatSetChannelCount(HNObject handle, int value);

	private static native int NAudioFormatGetSampleRate(HNObject handle, IntByReference rValue);

	private static native int NAudioFormatSetSampleRate(HNObject handle, int value);

	private static native int NAudioFormatGetBitsPerChannel(HNObject handle, IntByReference rValue);

	private static native int NAudioFormatSetBitsPerChannel(HNObject handle, int value);
}
