package com.pelnenor.sound;

import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class NSoundBuffer extends NObject implements Cloneable {

	static {
		// Binds the native methods declared in this class to the media library through JNA direct
		// mapping. The static initializer runs before any of them can be called, so no native
		// method is reached unbound.
		Native.register(NSoundBuffer.class, NMedia.NATIVE_LIBRARY);
		// Registers this class with NTypeMap, so native handles of the type that
		// NSoundBufferTypeOf reports are wrapped as NSoundBuffer. NSoundFormat is passed along
		// with the registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Delegates to the native type query. The type map uses this to recognize handles
				// belonging to this class.
				return NSoundBuffer.NSoundBufferTypeOf(rhValue);
			}
		}, NSoundBuffer.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers built through the type map do not claim the handle. This differs from
				// the factories below, which hand a freshly returned reference over to fromHandle.
				return new NSoundBuffer(handle, false);
			}
		}, NSoundFormat.class);
	}

	private static native int NSoundBufferTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		// The native call fills rhValue with a reference to the type object. It must be either
		// wrapped or released, never both.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue hands the reference over to the wrapper just returned. After that
			// the finally block's unref gets null and releases nothing. It releases the handle
			// only when fromHandle threw. Dropping or moving this assignment would release a
			// handle the caller still holds. Every factory in this class that returns a wrapped
			// handle relies on the same hand-off.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NSoundBufferCopy(HNObject srcHandle, int srcSampleIndex, HNObject dstHandle, int dstSampleIndex, int sampleCount);

	/**
	 * Copies data from source sound buffer to destination sound buffer.
	 *
	 * @param srcSoundBuffer A reference to source sound buffer.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param dstSoundBuffer A reference to destination sound buffer.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 */
	public static void copy(NSoundBuffer srcSoundBuffer, int srcSampleIndex, NSoundBuffer dstSoundBuffer, int dstSampleIndex, int sampleCount) {
		// Null buffers are reported here as IllegalArgumentException, while the other overloads
		// throw NullPointerException. Callers catching one type will not catch the other.
		if (srcSoundBuffer == null) throw new IllegalArgumentException("srcSoundBuffer");
		if (dstSoundBuffer == null) throw new IllegalArgumentException("dstSoundBuffer");
		// Indexes and the count are in samples. Range checks are left to the native copy, and a
		// failure surfaces through NResult.check.
		NResult.check(NSoundBufferCopy(srcSoundBuffer.getHandle(), srcSampleIndex, dstSoundBuffer.getHandle(), dstSampleIndex, sampleCount));
	}

	private static native int NSoundBufferCopyData(int srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferCopyDataEx(int srcSoundFormat, int srcSampleRate, HNObject srcMinValue, HNObject srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int dstSoundFormat, int dstSampleRate, HNObject dstMinValue, HNObject dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	/**
	 * Copies data from source sound data to destination sound data.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} of source sound buffer.
	 * @param srcSampleRate A sample rate of the source sound buffer in hertz.
	 * @param srcMinValue An array of minimum values of dimensions.
	 * @param srcMaxValue An array of maximum values of dimensions.
	 * @param srcSampleCount A count of the samples of the source sound buffer.
	 * @param srcSamples A reference to the source sound data.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param dstSoundFormat A {@link NSoundFormat} of destination sound buffer.
	 * @param dstSampleRate A sample rate of the destination sound buffer in hertz.
	 * @param dstMinValue An array of minimum values of dimensions.
	 * @param dstMaxValue An array of maximum values of dimensions.
	 * @param dstSampleCount A count of the samples of the destination sound buffer.
	 * @param dstSamples A reference to the destination sound data.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 */
	public static void copy(NSoundFormat srcSoundFormat, int srcSampleRate, Object srcMinValue, Object srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, Object dstMinValue, Object dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}
		// The four NArray conversions are nested so that each has its own finally, and they are
		// disposed in reverse order of creation. If a later conversion or the native copy throws,
		// every array already created is still released. Adding another converted argument means
		// adding another nesting level, not a sequential call.
		NArray hSrcMinValue = NArray.fromArray(srcMinValue);
		try {
			NArray hSrcMaxValue = NArray.fromArray(srcMaxValue);
			try {
				NArray hDstMinValue = NArray.fromArray(dstMinValue);
				try {
					NArray hDstMaxValue = NArray.fromArray(dstMaxValue);
					try {
						// Byte sizes come from remaining(), so each native buffer size is the span
						// from that buffer's position to its limit. For example, position 16 and
						// limit 1040 give 1024 bytes. The sample counts and sample indexes are in
						// samples, not bytes. This method does not move either buffer's position.
						NResult.check(NSoundBufferCopyDataEx(srcSoundFormat.getValue(), srcSampleRate, toHandle(hSrcMinValue), toHandle(hSrcMaxValue), srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, dstSoundFormat.getValue(), dstSampleRate, toHandle(hDstMinValue), toHandle(hDstMaxValue), dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
					} finally {
						hDstMaxValue.dispose();
					}
				} finally {
					hDstMinValue.dispose();
				}
			} finally {
				hSrcMaxValue.dispose();
			}
		} finally {
			hSrcMinValue.dispose();
		}
	}

	/**
	 * Copies data from source sound data to destination sound data.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} of source sound buffer.
	 * @param srcSampleRate A sample rate of the source sound buffer in hertz.
	 * @param srcSampleCount A count of the samples of the source sound buffer.
	 * @param srcSamples A byte buffer of source sound data.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param dstSoundFormat A {@link NSoundFormat} of destination sound buffer.
	 * @param dstSampleRate A sample rate of the destination sound buffer in hertz.
	 * @param dstSampleCount A count of the samples of the destination sound buffer.
	 * @param dstSamples A byte buffer of the destination sound data.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 */
	public static void copy(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount) {
		copy(srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, srcSampleIndex, dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSampleIndex, sampleCount, 0);
	}

	/**
	 * Copies data from source sound data to destination sound data.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} of source sound buffer.
	 * @param srcSampleRate A sample rate of the source sound buffer in hertz.
	 * @param srcSampleCount A count of the samples of the source sound buffer.
	 * @param srcSamples A byte buffer of source sound data.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param dstSoundFormat A {@link NSoundFormat} of destination sound buffer.
	 * @param dstSampleRate A sample rate of the destination sound buffer in hertz.
	 * @param dstSampleCount A count of the samples of the destination sound buffer.
	 * @param dstSamples A byte buffer of the destination sound data.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 */
	public static void copy(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}
		// Each byte size is remaining() of its buffer, taken when this call is made. Neither
		// position is advanced afterwards, so a caller that reuses a buffer must move it itself.
		NResult.check(NSoundBufferCopyData(srcSoundFormat.getValue(), srcSampleRate, srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, dstSoundFormat.getValue(), dstSampleRate, dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
	}

	/**
	 * Mask of the destination flag bits.
	 */
	public static final int FLAG_ALL_DST = 0b1111 << 8;

	/**
	 * Mask of the destination and source flag bits.
	 */
	public static final int FLAG_ALL_DST_AND_SRC = 0b11111111 << 8;

	/**
	 * Mask of the source flag bits.
	 */
	public static final int FLAG_ALL_SRC = 0b1111 << 12;

	private static native int NSoundBufferCreateWrapperN(int soundFormat, int sampleRate, int sampleCount, HNObject samples, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance that directly wraps the <paramref name="samples"/> buffer data.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies sound buffer format.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param sampleCount A size, in samples, of the sound buffer.
	 * @param samples An NBuffer wrapper that contains the sound data.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int sampleCount, NBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// samples is passed as a handle. The new sound buffer refers to that NBuffer's data rather
		// than being filled from a Java array.
		NResult.check(NSoundBufferCreateWrapperN(soundFormat.getValue(), sampleRate, sampleCount, samples.getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same ownership hand-off as in nativeTypeOf. The new wrapper takes the reference, and
			// unref in the finally acts only if fromHandle threw.
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer instance that directly wraps the <paramref name="samples"/> buffer data.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies data buffer format.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param sampleCount A size, in samples, of the sound buffer.
	 * @param samples An NBuffer wrapper that contains the sound data.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int sampleCount, NBuffer samples) {
		return getWrapper(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	private static native int NSoundBufferCreateWrapperForPartN(int soundFormat, int sampleRate, int srcSampleCount, HNObject samples, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance that directly wraps part of the <paramref name="samples"/> buffer data
	 * starting from <paramref name="sampleIndex"/>.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies sound buffer format.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the source buffer.
	 * @param samples An NBuffer wrapper that contains the sound data.
	 * @param sampleIndex Position into <paramref name="samples"/> buffer from which new sound buffer will be created.
	 * @param sampleCount A size, in samples, of the sound buffer.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, NBuffer samples, int sampleIndex, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// srcSampleCount describes the whole NBuffer, while sampleIndex and sampleCount select the
		// part the new buffer wraps. All three are in samples.
		NResult.check(NSoundBufferCreateWrapperForPartN(soundFormat.getValue(), sampleRate, srcSampleCount, samples.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer instance that directly wraps part of the <paramref name="samples"/> buffer data
	 * starting from <paramref name="sampleIndex"/>.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies sound buffer format.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the source buffer.
	 * @param samples An NBuffer wrapper that contains the sound data.
	 * @param sampleIndex Position into <paramref name="samples"/> buffer from which new sound buffer will be created.
	 * @param sampleCount A size, in samples, of the sound buffer.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, NBuffer samples, int sampleIndex, int sampleCount) {
		return getWrapper(soundFormat, sampleRate, srcSampleCount, samples, sampleIndex, sampleCount, 0);
	}

	private static native int NSoundBufferCreateWrapperForSoundBufferPart(HNObject srcHandle, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance that directly wraps part of the <paramref name="srcSoundBuffer"/> data
	 * starting from <paramref name="sampleIndex"/>.
	 *
	 * @param srcSoundBuffer A sound buffer containing the data to wrap.
	 * @param sampleIndex Position into <paramref name="srcSoundBuffer"/> from which new sound buffer will be created.
	 * @param sampleCount A size, in samples, of the new sound buffer.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer getWrapper(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, int flags) {
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The new buffer wraps part of srcSoundBuffer, starting at sampleIndex and spanning
		// sampleCount samples.
		NResult.check(NSoundBufferCreateWrapperForSoundBufferPart(srcSoundBuffer.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer instance that directly wraps part of the <paramref name="srcSoundBuffer"/> data
	 * starting from <paramref name="sampleIndex"/>.
	 *
	 * @param srcSoundBuffer A sound buffer containing the data to wrap.
	 * @param sampleIndex Position into <paramref name="srcSoundBuffer"/> from which new sound buffer will be created.
	 * @param sampleCount A size, in samples, of the new sound buffer.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer getWrapper(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount) {
		return getWrapper(srcSoundBuffer, sampleIndex, sampleCount, 0);
	}

	private static native int NSoundBufferCreate(int soundFormat, int sampleRate, int sampleCount, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies sound buffer format.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param sampleCount A size, in samples, of the sound buffer.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer create(NSoundFormat soundFormat, int sampleRate, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// No data is supplied. The native side creates the buffer from format, rate and sample
		// count alone.
		NResult.check(NSoundBufferCreate(soundFormat.getValue(), sampleRate, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer instance.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies sound buffer format.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param sampleCount A size, in samples, of the sound buffer.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer create(NSoundFormat soundFormat, int sampleRate, int sampleCount) {
		return create(soundFormat, sampleRate, sampleCount, 0);
	}

	private static native int NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, NativeSize samplesSize, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance based on sample data.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param sampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A {@link ByteBuffer} containing sound data.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The byte size is remaining() of samples, measured from its current position. sampleCount
		// tells the native side how many samples those bytes hold.
		NResult.check(NSoundBufferCreateFromData(soundFormat.getValue(), sampleRate, sampleCount, samples, new NativeSize(samples.remaining()), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer instance based on sample data.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param sampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A {@link ByteBuffer} containing sound data.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples) {
		return fromData(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	private static native int NSoundBufferCreateFromDataPart(int soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, NativeSize samplesSize, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance based on part of sample data.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A {@link ByteBuffer} containing sound data.
	 * @param sampleIndex Index of sample in the <paramref name="samples"/> data.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// srcSampleCount describes all samples in the buffer, and sampleIndex plus sampleCount
		// pick the part to take. The byte size is still the full remaining() span.
		NResult.check(NSoundBufferCreateFromDataPart(soundFormat.getValue(), sampleRate, srcSampleCount, samples, new NativeSize(samples.remaining()), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer instance based on part of sample data.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the sound buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A {@link ByteBuffer} containing sound data.
	 * @param sampleIndex Index of sample in the <paramref name="samples"/> data.
	 * @param sampleCount A count of the samples to copy.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount) {
		return fromData(soundFormat, sampleRate, srcSampleCount, samples, sampleIndex, sampleCount, 0);
	}

	private static native int NSoundBufferCreateFromSoundBuffer(int soundFormat, HNObject srcHandle, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a copy of the sound buffer.
	 *
	 * @param soundFormat A NSoundFormat value that specifies format of the new sound buffer.
	 * @param srcSoundBuffer A sound buffer to copy.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// soundFormat is the format of the new buffer, which may differ from that of
		// srcSoundBuffer.
		NResult.check(NSoundBufferCreateFromSoundBuffer(soundFormat.getValue(), srcSoundBuffer.getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a copy of the sound buffer.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of the new sound buffer.
	 * @param srcSoundBuffer A sound buffer to copy.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer) {
		return fromSoundBuffer(soundFormat, srcSoundBuffer, 0);
	}

	private static native int NSoundBufferCreateFromSoundBufferPart(int soundFormat, HNObject srcHandle, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a copy of part of the sound buffer.
	 *
	 * @param soundFormat A NSoundFormat value that specifies format of the new sound buffer.
	 * @param srcSoundBuffer A sound buffer to copy.
	 * @param sampleIndex Index of sample in the <paramref name="srcSoundBuffer"/> buffer.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// Combines a format for the new buffer with a part of the source, selected by sampleIndex
		// and sampleCount in samples.
		NResult.check(NSoundBufferCreateFromSoundBufferPart(soundFormat.getValue(), srcSoundBuffer.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a copy of part of the sound buffer.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of the new sound buffer.
	 * @param srcSoundBuffer A sound buffer to copy.
	 * @param sampleIndex Index of sample in the <paramref name="srcSoundBuffer"/> buffer.
	 * @param sampleCount A count of the samples to copy.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount) {
		return fromSoundBuffer(soundFormat, srcSoundBuffer, sampleIndex, sampleCount, 0);
	}

	private static native int NSoundBufferCreateFromFileN(HNString fileName, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer instance from the <paramref name="fileName"/> file. If the file cannot be loaded
	 * an exception is thrown.
	 *
	 * @param fileName A name of the file from which the sound buffer is loaded.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 * @throws IOException If there was an IO problem while accessing the file.
	 */
	public static NSoundBuffer fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native string must stay alive until the native loader returns. It is disposed in the
		// outer finally, after the result has been wrapped or the load has failed.
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// The result code goes through checkUnchecked, then checkIO, then checkAll. This chain
			// is what lets the method throw its declared IOException. The ByteBuffer and NBuffer
			// loaders use plain NResult.check instead.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferCreateFromFileN(hFileName.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Creates a NSoundBuffer instance from the <paramref name="fileName"/> file. If the file cannot be loaded
	 * an exception is thrown.
	 *
	 * @param fileName A name of the file from which the sound buffer is loaded.
	 * @return A sound buffer instance.
	 * @throws IOException If there was an IO problem while accessing the file.
	 */
	public static NSoundBuffer fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}

	private static native int NSoundBufferCreateFromMemory(ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer from the <paramref name="buffer"/> data. If the buffer cannot be loaded, an
	 * exception is thrown. The buffer position is advanced by the number of bytes read.
	 *
	 * @param buffer A byte buffer object that contains the sound buffer data.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromMemory(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally block after this try moves the buffer position forward by the byte count the
		// native loader wrote into rSize. It runs whether loading succeeded or threw, so a failed
		// load still moves the position by whatever rSize holds then. The cast to Buffer keeps the
		// call bound to Buffer.position(int). That matters when this class is built on a JDK where
		// ByteBuffer overrides position with a covariant return type and then run on one where it
		// does not. Example: position 100 and limit 612 offer 512 bytes. If the loader consumes
		// 400 of them, the position becomes 500 and 112 bytes remain.
		try {
			// Only the remaining() bytes, counted from the current position, are offered to the
			// loader. This overload takes no flags and always passes 0.
			NResult.check(NSoundBufferCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static native int NSoundBufferCreateFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer from the <paramref name="buffer"/> data. If the buffer cannot be loaded, an
	 * exception is thrown.
	 *
	 * @param buffer An NBuffer object that contains the sound buffer data.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromMemory(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// rSize receives a byte count from the loader, but unlike the ByteBuffer overload nothing
		// here moves a position afterwards. The NBuffer is left as it was.
		NResult.check(NSoundBufferCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer from the <paramref name="buffer"/> data. If the buffer cannot be loaded, an
	 * exception is thrown.
	 *
	 * @param buffer An NBuffer object that contains the sound buffer data.
	 * @return A sound buffer instance.
	 */
	public static NSoundBuffer fromMemory(NBuffer buffer) {
		return fromMemory(buffer, 0);
	}

	private static native int NSoundBufferCreateFromStream(HNObject stream, int flags, HNObjectByReference rhValue);

	/**
	 * Creates a NSoundBuffer from the <paramref name="stream"/> data. If the stream cannot be loaded, an
	 * exception is thrown.
	 *
	 * @param stream A stream containing a valid sound buffer format.
	 * @param flags Flags that set behavior of this function.
	 * @return A sound buffer instance.
	 * @throws IOException If there was an IO problem while accessing the stream.
	 */
	public static NSoundBuffer fromStream(NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// Stream loading uses the same checkUnchecked/checkIO/checkAll chain as fromFile, so it
		// can throw IOException. How far the stream is advanced is left to the native loader.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferCreateFromStream(stream.getHandle(), flags, rhValue))));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a NSoundBuffer from the <paramref name="stream"/> data. If the stream cannot be loaded, an
	 * exception is thrown.
	 *
	 * @param stream A stream containing a valid sound buffer format.
	 * @return A sound buffer instance.
	 * @throws IOException If there was an IO problem while accessing the stream.
	 */
	public static NSoundBuffer fromStream(NStream stream) throws IOException {
		return fromStream(stream, 0);
	}

	private static native int NSoundBufferGetSupportedAudioSubtypes(PointerByReference rarValues, IntByReference rValueCount);

	/**
	 * Gets an array of supported audio subtypes.
	 *
	 * @return Current value.
	 */
	public static int[] getSupportedAudioSubtypes() {
		// The native call allocates the array of subtypes and reports its length through
		// rValueCount.
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NSoundBufferGetSupportedAudioSubtypes(rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		// The count is read before the try so the copy can use it. NCore.free in the finally
		// releases the native array even if getIntArray throws. The caller receives a Java copy of
		// the values.
		int valueCount = rValueCount.getValue();
		try {
			return arValues.getIntArray(0, valueCount);
		} finally {
			NCore.free(arValues);
		}
	}

	private static native int NSoundBufferIsAudioSubtypeSupported(int value, BooleanByReference rResult);

	/**
	 * Checks if audio subtype is supported.
	 *
	 * @param value The subtype to check.
	 * @return A <b>true</b> if audio subtype is supported.
	 */
	public static boolean isAudioSubtypeSupported(int value) {
		BooleanByReference rResult = new BooleanByReference();
		// The subtype code is passed unchanged, and the answer comes back through rResult.
		NResult.check(NSoundBufferIsAudioSubtypeSupported(value, rResult));
		return rResult.getValue();
	}

	private static native int NSoundBufferIsAudioFormatSupported(HNObject format, BooleanByReference rResult);

	/**
	 * Checks if particular audio format is supported.
	 *
	 * @param format A {@link NAudioFormat}.
	 * @return A <b>true</b> if audio format is supported.
	 */
	public static boolean isAudioFormatSupported(NAudioFormat format) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		BooleanByReference rResult = new BooleanByReference();
		// Only the format's handle is passed, and the answer comes back through rResult.
		NResult.check(NSoundBufferIsAudioFormatSupported(format.getHandle(), rResult));
		return rResult.getValue();
	}

	private static native int NSoundBufferCreateFromAudioSampleN(HNObject format, HNObject sample, HNObjectByReference rhSoundBuffer);

	/**
	 * Creates a NSoundBuffer containing one audio sample as its data.
	 *
	 * @param format A {@link NAudioFormat} that specifies format description.
	 * @param sample An NBuffer containing one audio sample.
	 * @return A {@link NSoundBuffer} instance.
	 */
	public static NSoundBuffer fromAudioSample(NAudioFormat format, NBuffer sample) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		if (sample == null) {
			throw new NullPointerException("sample");
		}
		HNObjectByReference rhSoundBuffer = new HNObjectByReference();
		// The NBuffer overload rejects a null sample above, so this call always receives a real
		// buffer handle.
		NResult.check(NSoundBufferCreateFromAudioSampleN(format.getHandle(), sample.getHandle(), rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			// Same hand-off as elsewhere, so hSoundBuffer is released only if wrapping failed.
			NSoundBuffer image = fromHandle(hSoundBuffer, NSoundBuffer.class);
			hSoundBuffer = null;
			return image;
		} finally {
			unref(hSoundBuffer);
		}
	}

	private static native int NSoundBufferCreateFromAudioSample(HNObject format, byte[] sample, NativeSize sampleSize, HNObjectByReference rhSoundBuffer);

	/**
	 * Creates a NSoundBuffer containing one audio sample as its data.
	 *
	 * @param format A {@link NAudioFormat} that specifies format description.
	 * @param sample An array containing one audio sample.
	 * @return A {@link NSoundBuffer} instance.
	 */
	public static NSoundBuffer fromAudioSample(NAudioFormat format, byte[] sample) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		HNObjectByReference rhSoundBuffer = new HNObjectByReference();
		// Unlike the NBuffer overload, a null sample is not rejected here. It is passed through
		// with a size of 0, and the native call decides whether that is acceptable.
		NResult.check(NSoundBufferCreateFromAudioSample(format.getHandle(), sample, new NativeSize(sample == null ? 0 : sample.length), rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			NSoundBuffer image = fromHandle(hSoundBuffer, NSoundBuffer.class);
			hSoundBuffer = null;
			return image;
		} finally {
			unref(hSoundBuffer);
		}
	}

	// ==========================================================================
	// Non-static
	// ==========================================================================

	private NSoundBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NSoundBufferCopyFromData(HNObject handle, int srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int sampleIndex, int flags);

	/**
	 * Copies the data buffer into the sound buffer.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} value that specifies format of <paramref name="srcSamples"/> data.
	 * @param srcSampleRate A sample rate of the data buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the <paramref name="srcSamples"/> data.
	 * @param srcSamples A byte buffer that contains the sound data in format specified by <paramref name="srcSoundFormat"/>
	 *           argument. The buffer will be copied to <paramref name="sampleIndex"/> position.
	 * @param sampleIndex Index in the sound buffer to store first sample in <paramref name="srcSamples"/> data.
	 * @param flags Flags that set behavior of this function.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int sampleIndex, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		NResult.check(NSoundBufferCopyFromData(getHandle(), srcSoundFormat.getValue(), srcSampleRate, srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), sampleIndex, flags));
	}

	/**
	 * Copies the data buffer into the sound buffer.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} value that specifies format of <paramref name="srcSamples"/> data.
	 * @param srcSampleRate A sample rate of the data buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the <paramref name="srcSamples"/> data.
	 * @param srcSamples A byte buffer that contains the sound data in format specified by <paramref name="srcSoundFormat"/>
	 *           argument. The buffer will be copied to <paramref name="sampleIndex"/> position.
	 * @param sampleIndex Index in the sound buffer to store first sample in <paramref name="srcSamples"/> data.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int sampleIndex) {
		copyFrom(srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, sampleIndex, 0);
	}

	private static native int NSoundBufferCopyFromDataPart(HNObject handle, int srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int sampleIndex, int sampleCount, int flags);

	/**
	 * Copies part of the data buffer into sound buffer.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} value that specifies format of <paramref name="srcSamples"/> data.
	 * @param srcSampleRate A sample rate of the data buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the <paramref name="srcSamples"/> data.
	 * @param srcSamples A byte buffer that contains the sound data in format specified by <paramref name="srcSoundFormat"/>
	 *           argument. The buffer will be copied to <paramref name="sampleIndex"/> position.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param sampleIndex Index in the sound buffer to store first sample in <paramref name="srcSamples"/> data.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, int sampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		NResult.check(NSoundBufferCopyFromDataPart(getHandle(), srcSoundFormat.getValue(), srcSampleRate, srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, sampleIndex, sampleCount, flags));
	}

	/**
	 * Copies part of the data buffer into sound buffer.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} value that specifies format of <paramref name="srcSamples"/> data.
	 * @param srcSampleRate A sample rate of the data buffer in hertz.
	 * @param srcSampleCount A size, in samples, of the <paramref name="srcSamples"/> data.
	 * @param srcSamples A byte buffer that contains the sound data in format specified by <paramref name="srcSoundFormat"/>
	 *           argument. The buffer will be copied to <paramref name="sampleIndex"/> position.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param sampleIndex Index in the sound buffer to store first sample in <paramref name="srcSamples"/> data.
	 * @param sampleCount A count of the samples to copy.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, int sampleIndex, int sampleCount) {
		copyFrom(srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, srcSampleIndex, sampleIndex, sampleCount, 0);
	}

	private static native int NSoundBufferCopyFromDataPartEx(HNObject handle, int srcSoundFormat, int srcSampleRate, HNObject srcMinValue, HNObject srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int sampleIndex, int sampleCount, int flags);

	/**
	 * Copies part of the data buffer into sound buffer.
	 *
	 * @param srcSoundFormat A {@link NSoundFormat} value that specifies format of <paramref name="srcSamples"/> data.
	 * @param srcSampleRate A sample rate of the data buffer in hertz.
	 * @param srcMinValue An array of minimum values of dimensions.
	 * @param srcMaxValue An array of maximum values of dimensions.
	 * @param srcSampleCount A size, in samples, of the <paramref name="srcSamples"/> data.
	 * @param srcSamples A byte buffer that contains the sound data in format specified by <paramref name="srcSoundFormat"/>
	 *           argument. The buffer will be copied to <paramref name="sampleIndex"/> position.
	 * @param srcSampleIndex Position of the first sample to retrieve.
	 * @param sampleIndex Index in the sound buffer to store first sample in <paramref name="srcSamples"/> data.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, Object srcMinValue, Object srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, int sampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		// The two conversions are nested so the minimum array is released even if converting the
		// maximum array throws. Disposal runs in reverse order of creation.
		NArray hSrcMinValue = NArray.fromArray(srcMinValue);
		try {
			NArray hSrcMaxValue = NArray.fromArray(srcMaxValue);
			try {
				// The source byte size is remaining() of srcSamples. srcSampleIndex and
				// sampleIndex count samples in the source data and in this buffer respectively.
				NResult.check(NSoundBufferCopyFromDataPartEx(getHandle(), srcSoundFormat.getValue(), srcSampleRate, toHandle(hSrcMinValue), toHandle(hSrcMaxValue), srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, sampleIndex, sampleCount, flags));
			} finally {
				hSrcMaxValue.dispose();
			}
		} finally {
			hSrcMinValue.dispose();
		}
	}

	private static native int NSoundBufferAppend(HNObject handle, HNObject soundBufferHandle);

	/**
	 * Appends another sound buffer to this sound buffer.
	 *
	 * @param soundBuffer A {@link NSoundBuffer} to append.
	 */
	public void append(NSoundBuffer soundBuffer) {
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}
		NResult.check(NSoundBufferAppend(getHandle(), soundBuffer.getHandle()));
	}

	private static native int NSoundBufferAppendData(HNObject handle, int soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, NativeSize samplesSize, int flags);

	/**
	 * Appends data to the sound buffer.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the data buffer in hertz.
	 * @param sampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A byte buffer that contains the sound data in format specified by <paramref name="soundFormat"/>
	 *           argument.
	 * @param flags Flags that set behavior of this function.
	 */
	public void append(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		// The byte size passed is remaining() of samples. sampleCount is in samples of
		// soundFormat, and the native call receives both.
		NResult.check(NSoundBufferAppendData(getHandle(), soundFormat.getValue(), sampleRate, sampleCount, samples, new NativeSize(samples.remaining()), flags));
	}

	/**
	 * Appends data to the sound buffer.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the data buffer in hertz.
	 * @param sampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A byte buffer that contains the sound data in format specified by <paramref name="soundFormat"/>
	 *           argument.
	 */
	public void append(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples){
		append(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	private static native int NSoundBufferAppendDataEx(HNObject handle, int soundFormat, int sampleRate, HNObject minValue, HNObject maxValue, int sampleCount, ByteBuffer samples, NativeSize samplesSize, int flags);

	/**
	 * Appends data to the sound buffer.
	 *
	 * @param soundFormat A {@link NSoundFormat} value that specifies format of <paramref name="samples"/> data.
	 * @param sampleRate A sample rate of the data buffer in hertz.
	 * @param minValue An array of minimum values of dimensions.
	 * @param maxValue An array of maximum values of dimensions.
	 * @param sampleCount A size, in samples, of the <paramref name="samples"/> data.
	 * @param samples A byte buffer that contains the sound data in format specified by <paramref name="soundFormat"/>
	 *           argument.
	 * @param flags Flags that set behavior of this function.
	 */
	public void append(NSoundFormat soundFormat, int sampleRate, Object minValue, Object maxValue, int sampleCount, ByteBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		// The min and max conversions are nested so each has its own finally, and a failure in the
		// second still disposes the first.
		NArray hMinValue = NArray.fromArray(minValue);
		try {
			NArray hMaxValue = NArray.fromArray(maxValue);
			try {
				// The byte size passed is remaining() of samples, while sampleCount is in samples.
				// The position of samples is not advanced by this method.
				NResult.check(NSoundBufferAppendDataEx(getHandle(), soundFormat.getValue(), sampleRate, toHandle(hMinValue), toHandle(hMaxValue), sampleCount, samples, new NativeSize(samples.remaining()), flags));
			} finally {
				hMaxValue.dispose();
			}
		} finally {
			hMinValue.dispose();
		}
	}

	private static native int NSoundBufferClear(HNObject handle);

	/**
	 * Clears sound buffer.
	 */
	public void clear() {
		NResult.check(NSoundBufferClear(getHandle()));
	}

	private static native int NSoundBufferCopyTo(HNObject handle, HNObject dstHandle, int dstSampleIndex);

	/**
	 * Copies this sound buffer to destination sound buffer.
	 *
	 * @param dstSoundBuffer A {@link NSoundBuffer} used as destination.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 */
	public void copyTo(NSoundBuffer dstSoundBuffer, int dstSampleIndex) {
		if (dstSoundBuffer == null) {
			throw new NullPointerException("dstSoundBuffer");
		}
		NResult.check(NSoundBufferCopyTo(getHandle(), dstSoundBuffer.getHandle(), dstSampleIndex));
	}

	private static native int NSoundBufferCopyToData(HNObject handle, int dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int flags);

	/**
	 * Copies this sound buffer to destination data buffer.<br>
	 * @param dstSoundFormat An {@link NSoundFormat} used as destination.
	 * @param dstSampleRate A sample rate of the data buffer in hertz.
	 * @param dstSampleCount A size, in samples, of the <paramref name="dstSamples"/> data.
	 * @param dstSamples A byte buffer used as destination.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param flags Flags that set behavior of this function.
	 */
	public void copyTo(NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int flags) {
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}
		// The destination size is remaining() of dstSamples. dstSampleIndex counts samples within
		// that span, not bytes.
		NResult.check(NSoundBufferCopyToData(getHandle(), dstSoundFormat.getValue(), dstSampleRate, dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, flags));
	}

	/**
	 * Copies this sound buffer to destination data buffer.<br>
	 * @param dstSoundFormat An {@link NSoundFormat} used as destination.
	 * @param dstSampleRate A sample rate of the data buffer in hertz.
	 * @param dstSampleCount A size, in samples, of the <paramref name="dstSamples"/> data.
	 * @param dstSamples A byte buffer used as destination.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 */
	public void copyTo(NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex){
		copyTo(dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSampleIndex, 0);
	}

	private static native int NSoundBufferCopyToDataPart(HNObject handle, int sampleIndex, int dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	/**
	 * Copies part of this sound buffer to destination data buffer.<br>
	 * @param sampleIndex Position of the first sample to retrieve.
	 * @param dstSoundFormat An {@link NSoundFormat} used as destination.
	 * @param dstSampleRate A sample rate of the data buffer in hertz.
	 * @param dstSampleCount A size, in samples, of the <paramref name="dstSamples"/> data.
	 * @param dstSamples A byte buffer used as destination.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 */
	public void copyTo(int sampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}
		// sampleIndex selects the first sample of this buffer. dstSampleIndex and dstSampleCount
		// refer to the destination data described by dstSoundFormat.
		NResult.check(NSoundBufferCopyToDataPart(getHandle(), sampleIndex, dstSoundFormat.getValue(), dstSampleRate, dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
	}

	/**
	 * Copies part of this sound buffer to destination data buffer.<br>
	 * @param sampleIndex Position of the first sample to retrieve.
	 * @param dstSoundFormat An {@link NSoundFormat} used as destination.
	 * @param dstSampleRate A sample rate of the data buffer in hertz.
	 * @param dstSampleCount A size, in samples, of the <paramref name="dstSamples"/> data.
	 * @param dstSamples A byte buffer used as destination.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 */
	public void copyTo(int sampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount) {
		copyTo(sampleIndex, dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSampleIndex, sampleCount, 0);
	}

	private static native int NSoundBufferCopyToDataPartEx(HNObject handle, int sampleIndex, int dstSoundFormat, int dstSampleRate, HNObject dstMinValue, HNObject dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	/**
	 * Copies part of this sound buffer to destination data buffer.<br>
	 * @param sampleIndex Position of the first sample to retrieve.
	 * @param dstSoundFormat An {@link NSoundFormat} used as destination.
	 * @param dstSampleRate A sample rate of the data buffer in hertz.
	 * @param dstMinValue An array of minimum values of dimensions.
	 * @param dstMaxValue An array of maximum values of dimensions.
	 * @param dstSampleCount A size, in samples, of the <paramref name="dstSamples"/> data.
	 * @param dstSamples A byte buffer used as destination.
	 * @param dstSampleIndex Position where the first sample will be copied to.
	 * @param sampleCount A count of the samples to copy.
	 * @param flags Flags that set behavior of this function.
	 */
	public void copyTo(int sampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, Object dstMinValue, Object dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}
		// Both destination arrays are converted before the call and disposed in reverse order
		// afterwards, even if the copy throws.
		NArray hDstMinValue = NArray.fromArray(dstMinValue);
		try {
			NArray hDstMaxValue = NArray.fromArray(dstMaxValue);
			try {
				// The destination byte size is remaining() of dstSamples, so only bytes from its
				// position to its limit are writable by the copy.
				NResult.check(NSoundBufferCopyToDataPartEx(getHandle(), sampleIndex, dstSoundFormat.getValue(), dstSampleRate, toHandle(hDstMinValue), toHandle(hDstMaxValue), dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
			} finally {
				hDstMaxValue.dispose();
			}
		} finally {
			hDstMinValue.dispose();
		}
	}

	private static native int NSoundBufferCrop(HNObject handle, int sampleIndex, int sampleCount, HNObjectByReference rhValue);

	/**
	 * Crops a sound buffer starting from sample specified by <paramref name="sampleIndex"/> parameter. Count
	 * of samples is specified by <paramref name="sampleCount"/> parameter.
	 *
	 * @param sampleIndex Position of the first sample to retrieve.
	 * @param sampleCount A count of the samples to copy.
	 * @return A {@link NSoundBuffer} instance.
	 */
	public NSoundBuffer crop(int sampleIndex, int sampleCount) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call returns a new sound buffer reference. It is wrapped and handed to the
		// caller under the same rule as the factories.
		NResult.check(NSoundBufferCrop(getHandle(), sampleIndex, sampleCount, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue transfers the reference to the returned wrapper, so the finally
			// block releases it only on failure.
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NSoundBufferSaveToFileN(HNObject handle, HNString fileName, HNObject reserved, int flags);

	/**
	 * Saves the sound buffer to the <paramref name="fileName"/> file. If the <paramref name="fileName"/> file
	 * cannot be created, an exception is thrown.
	 *
	 * @param fileName A name of the file to which the sound buffer is saved.
	 * @param reserved Not used. Must be null.
	 * @param flags Flags that set behavior of this function.
	 * @throws IOException If there was an IO problem while accessing the file.
	 */
	public final void save(String fileName, NObject reserved, int flags) throws IOException {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// A null reserved object is passed through toHandle, and save(String) always passes
			// null. The file name wrapper is disposed in the finally whether or not saving
			// succeeded.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferSaveToFileN(getHandle(), hFileName.getHandle(), toHandle(reserved), flags))));
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Saves the sound buffer to the <paramref name="fileName"/> file. If the <paramref name="fileName"/> file
	 * cannot be created, an exception is thrown.
	 *
	 * @param fileName A name of the file to which the sound buffer is saved.
	 * @throws IOException If there was an IO problem while accessing the file.
	 */
	public final void save(String fileName) throws IOException {
		save(fileName, null, 0);
	}

	private static native int NSoundBufferSaveToMemoryN(HNObject handle, HNObject reserved, int flags, HNObjectByReference rhValue);

	/**
	 * Saves the sound buffer to a memory buffer.
	 *
	 * @param reserved Not used. Must be null.
	 * @param flags Flags that set behavior of this function.
	 * @return A memory buffer.
	 */
	public NBuffer save(NObject reserved, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// reserved goes through toHandle, and null is accepted, as save(NObject) callers pass it.
		// The buffer that comes back is a new NBuffer handed to the caller.
		NResult.check(NSoundBufferSaveToMemoryN(getHandle(), toHandle(reserved), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned NBuffer takes over the reference. The finally unref releases it only if
			// wrapping failed.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Saves the sound buffer to a memory buffer.
	 *
	 * @param reserved Not used. Must be null.
	 * @return A memory buffer.
	 */
	public NBuffer save(NObject reserved) {
		return save(reserved, 0);
	}

	private static native int NSoundBufferSaveToStream(HNObject handle, HNObject stream, HNObject reserved, int flags);

	/**
	 * Saves the sound buffer to the <paramref name="stream"/> stream. If the <paramref name="stream"/> stream
	 * cannot be written, an exception is thrown.
	 *
	 * @param stream A stream to which the sound buffer is saved.
	 * @param reserved Not used. Must be null.
	 * @param flags Flags that set behavior of this function.
	 * @throws IOException If there was an IO problem while accessing the stream.
	 */
	public final void save(NStream stream, NObject reserved, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		// Saving to a stream uses the same checkUnchecked/checkIO/checkAll chain as saving to a
		// file, so IO failures can surface as IOException.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferSaveToStream(getHandle(), stream.getHandle(), toHandle(reserved), flags))));
	}

	/**
	 * Saves the sound buffer to the <paramref name="stream"/> stream. If the <paramref name="stream"/> stream
	 * cannot be written, an exception is thrown.
	 *
	 * @param stream A stream to which the sound buffer is saved.
	 * @param reserved Not used. Must be null.
	 * @throws IOException If there was an IO problem while accessing the stream.
	 */
	public final void save(NStream stream, NObject reserved) throws IOException {
		save(stream, reserved, 0);
	}

	private static native int NSoundBufferGetSoundFormat(HNObject handle, IntByReference rValue);

	/**
	 * Gets a {@link NSoundFormat} value that describes the sound data in the sound buffer.
	 *
	 * @return Current value.
	 */
	public NSoundFormat getSoundFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetSoundFormat(getHandle(), rValue));
		// A new NSoundFormat is built from the integer code on each call. Compare formats by
		// value, not by identity.
		return new NSoundFormat(rValue.getValue());
	}

	private static native int NSoundBufferGetMinValue(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Gets an array of minimum values of dimensions.
	 *
	 * @return Current value.
	 */
	public final Object getMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferGetMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray value = fromHandle(hValue, NArray.class);
			// Here the wrapper is temporary. Once hValue is cleared, the inner finally disposes
			// the NArray right after toArray has produced the Java value. The caller only ever
			// sees that converted value. The outer unref still receives a live handle only if
			// fromHandle itself threw.
			hValue = null;
			try {
				return value.toArray();
			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	private static native int NSoundBufferSetMinValue(HNObject handle, HNObject value);

	/**
	 * Sets an array of minimum values of dimensions.
	 *
	 * @param value Value to set.
	 */
	public final void setMinValue(Object value) {
		// The converted NArray exists only for the duration of the native call. It is disposed in
		// the finally even when the call fails.
		NArray v = NArray.fromArray(value);
		try {
			NResult.check(NSoundBufferSetMinValue(getHandle(), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	private static native int NSoundBufferGetMaxValue(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Gets an array of maximum values of dimensions.
	 *
	 * @return Current value.
	 */
	public final Object getMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferGetMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray value = fromHandle(hValue, NArray.class);
			// As in getMinValue, the NArray lives only long enough to be converted and is then
			// disposed. The outer unref acts only when wrapping failed.
			hValue = null;
			try {
				return value.toArray();
			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	private static native int NSoundBufferSetMaxValue(HNObject handle, HNObject value);

	/**
	 * Sets an array of maximum values of dimensions.
	 *
	 * @param value Value to set.
	 */
	public final void setMaxValue(Object value) {
		// Same lifetime rule as setMinValue: the temporary NArray is disposed right after the
		// native call, whatever its outcome.
		NArray v = NArray.fromArray(value);
		try {
			NResult.check(NSoundBufferSetMaxValue(getHandle(), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	private static native int NSoundBufferGetSampleRate(HNObject handle, IntByReference rValue);

	/**
	 * Gets a sample rate of the sound buffer in hertz.
	 *
	 * @return Current value.
	 */
	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int NSoundBufferGetLength(HNObject handle, IntByReference rValue);

	/**
	 * Gets a length, in samples, of this sound buffer.
	 *
	 * @return Current value.
	 */
	public int getLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetLength(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int NSoundBufferSetLength(HNObject handle, int value);

	/**
	 * Sets a length, in samples, of this sound buffer.
	 *
	 * @param value Value to set.
	 */
	public void setLength(int value) {
		// Length is in samples. How it relates to capacity is decided by the native side, and a
		// failure surfaces through NResult.check.
		NResult.check(NSoundBufferSetLength(getHandle(), value));
	}

	private static native int NSoundBufferGetCapacity(HNObject handle, IntByReference rValue);

	/**
	 * Gets the capacity, in samples, of the sound buffer storage.
	 *
	 * @return Current value.
	 */
	public int getCapacity() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetCapacity(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int NSoundBufferSetCapacity(HNObject handle, int value);

	/**
	 * Sets the capacity, in samples, of the sound buffer storage.
	 *
	 * @param value Value to set.
	 */
	public void setCapacity(int value) {
		// Capacity is in samples of storage. A rejected value surfaces through NResult.check.
		NResult.check(NSoundBufferSetCapacity(getHandle(), value));
	}

	private static native int NSoundBufferGetSample(HNObject handle, int sampleIndex, HNObjectByReference rhValue);

	/**
	 * Gets a sample at the given index.
	 *
	 * @param sampleIndex A zero based sample index.
	 * @return An array containing the sample value.
	 */
	public final Object getSample(int sampleIndex) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferGetSample(getHandle(), sampleIndex, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The sample comes back as a native array that is converted, then disposed in the
			// inner finally. The returned Object is the converted value, not the native array.
			NArray value = fromHandle(hValue, NArray.class);
			hValue = null;
			try {
				return value.toArray();
			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	private static native int NSoundBufferSetSample(HNObject handle, int sampleIndex, HNObject value);

	/**
	 * Sets a sample at the given index.
	 *
	 * @param sampleIndex A zero based sample index.
	 * @param value Value to set.
	 */
	public final void setSample(int sampleIndex, Object value) {
		// The value is converted to a temporary NArray and disposed once the native call returns
		// or fails. sampleIndex is zero based, and range checking is left to the native side.
		NArray v = NArray.fromArray(value);
		try {
			NResult.check(NSoundBufferSetSample(getHandle(), sampleIndex, toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	private static native int NSoundBufferGetSamplesSize(HNObject handle, NativeSizeByReference rValue);

	/**
	 * Gets size of internal data buffer of this sound buffer.
	 *
	 * @return Current value.
	 */
	public int getSamplesSize() {
		long value = getLongSamplesSize();
		// This int view cannot hold sizes above Integer.MAX_VALUE. A 3221225472-byte buffer throws
		// ArithmeticException rather than being truncated to a negative int. Use
		// getLongSamplesSize for large buffers.
		if (value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int)value;
	}

	/**
	 * Gets size of internal data buffer of this sound buffer.
	 *
	 * @return Current value.
	 */
	public long getLongSamplesSize() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundBufferGetSamplesSize(getHandle(), rValue));
		long value = rValue.getValue().longValue();
		// The native size is unsigned. A value with the top bit set reads as negative in a long
		// and is rejected with ArithmeticException rather than returned.
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}

	private static native int NSoundBufferGetSamplesN(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Gets a buffer with current samples.
	 *
	 * @return Current value.
	 */
	public final NBuffer getSamples() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferGetSamplesN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned NBuffer takes over the reference. The finally block releases it only if
			// wrapping failed.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

}
