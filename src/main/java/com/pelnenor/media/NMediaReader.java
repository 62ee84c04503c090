/*
 * Wraps a native media reader that pulls timed audio and video samples from a media source, a file
 * or a URL. Each public constructor builds a native reader through one of the two private create
 * helpers. It then hands the new handle to the NObject base with claimHandle true. The static
 * block binds the native entry points and registers a factory that wraps handles without claiming
 * them. Playback is driven by start, pause and stop, and the read methods, position accessors and
 * state queries all forward to native calls on the same handle, converting times with NTypes.
 */
package com.pelnenor.media;

import com.pelnenor.images.NImage;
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
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;

public final class NMediaReader extends NObject {

	/**
	 * Holds one read sample: which of image or soundBuffer is set depends on the private
	 * constructor the reader used, and the other stays null.
	 */
	public static final class ReadResult {
		private NImage image;
		private long timeStamp;
		private long duration;
		private NSoundBuffer soundBuffer;

		/**
		 * Used by readAudioSample; image remains null.
		 */
		private ReadResult(NSoundBuffer soundBuffer, long timeStamp, long duration) {
			this.soundBuffer = soundBuffer;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}

		/**
		 * Used by readVideoSample; the timeSpan argument is stored as the timestamp and
		 * soundBuffer remains null.
		 */
		private ReadResult(NImage image, long timeSpan, long duration) {
			this.image = image;
			this.timeStamp = timeSpan;
			this.duration = duration;
		}

		/**
		 * Returns the audio data represented as {@link NSoundBuffer} if the <code>ReadResult</code> contains audio data. <code>null</code> otherwise.
		 */
		public NSoundBuffer getSoundBuffer() {
			return soundBuffer;
		}

		/**
		 * Returns the image data represented as {@link NImage} if the <code>ReadResult</code> contains video data. <code>null</code> otherwise.
		 */
		public NImage getImage() {
			return image;
		}

		/**
		 * Returns the timestamp of the sample.
		 */
		public long getTimeStamp() {
			return timeStamp;
		}

		/**
		 * Duration of an individual sample.
		 */
		public long getDuration() {
			return duration;
		}
	}

	static {
		// Binds this class's native methods to the media library, then registers the native type
		// lookup and a handle factory with NTypeMap; the factory passes false for claimHandle when
		// wrapping a handle.
		Native.register(NMediaReader.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaReaderTypeOf(rhValue);
			}
		}, NMediaReader.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NMediaReader(handle, false);
			}
		}, NMediaSource.class, NMediaFormat.class, NSoundBuffer.class, NImage.class);
	}

	/**
	 * Clearing hValue after a successful fromHandle means the finally block's unref acts on the
	 * handle only when wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderTypeOf(rhValue));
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
	 * A null source is rejected in Java before any native call; the media type set is flattened to
	 * an int mask by NTypes.getValue and flags are passed through unchanged.
	 */
	private static HNObject create(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) {
		if (source == null) {
			throw new NullPointerException("source");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderCreate(source.getHandle(), NTypes.getValue(mediaTypes), isLive, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Chooses the native entry point by isUrl. The string is copied into a native string wrapper
	 * that is disposed in finally whether or not creation succeeds, and the status passes through
	 * the unchecked, IO and general checks in turn, which is why the callers declare IOException.
	 */
	private static HNObject create(String fileNameOrUrl, boolean isUrl, EnumSet<NMediaType> mediaTypes, boolean isLive,
			int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileNameOrUrl = new NStringWrapper(fileNameOrUrl);
		try {
			if (isUrl) {
				NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NMediaReaderCreateFromUrlN(hFileNameOrUrl.getHandle(),
						NTypes.getValue(mediaTypes), isLive, flags, rhValue))));
			} else {
				NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NMediaReaderCreateFromFileN(hFileNameOrUrl.getHandle(),
						NTypes.getValue(mediaTypes), isLive, flags, rhValue))));
			}

			return rhValue.getValue();
		} finally {
			hFileNameOrUrl.dispose();
		}
	}

	/**
	 * Rejects null with a NullPointerException naming the parameter before the URL-based create
	 * helper runs.
	 */
	private static String urlToString(URI url) {
		if (url == null) {
			throw new NullPointerException("url");
		}
		return url.toString();
	}

	/**
	 * Used by the registered factory with claimHandle false; every public constructor passes true
	 * for a handle it has just created.
	 */
	private NMediaReader(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NMediaReader(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) {
		this(create(source, mediaTypes, isLive, flags), true);
	}

	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		this(create(fileName, false, mediaTypes, isLive, flags), true);
	}

	public NMediaReader(URI url, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		this(create(urlToString(url), true, mediaTypes, isLive, flags), true);
	}

	public NMediaReader(String fileNameOrUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, boolean isUrl, int flags)
			throws IOException {
		this(create(fileNameOrUrl, isUrl, mediaTypes, isLive, flags), true);
	}

	/**
	 * These three-argument constructors mirror the ones above with flags fixed at 0.
	 */
	public NMediaReader(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive) {
		this(create(source, mediaTypes, isLive, 0), true);
	}

	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean isLive) throws IOException {
		this(create(fileName, false, mediaTypes, isLive, 0), true);
	}

	public NMediaReader(URI url, EnumSet<NMediaType> mediaTypes, boolean isLive) throws IOException {
		this(create(urlToString(url), true, mediaTypes, isLive, 0), true);
	}

	public NMediaReader(String fileNameOrUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, boolean isUrl)
			throws IOException {
		this(create(fileNameOrUrl, isUrl, mediaTypes, isLive, 0), true);
	}

	/**
	 * start, stop and pause each pass the native status to NResult.check; the state can be read
	 * back through getState.
	 */
	public void start() {
		NResult.check(NMediaReaderStart(getHandle()));
	}

	public void stop() {
		NResult.check(NMediaReaderStop(getHandle()));
	}

	public void pause() {
		NResult.check(NMediaReaderPause(getHandle()));
	}

	/**
	 * The native call fills the timestamp, duration and sound buffer handle; the handle is wrapped
	 * as an NSoundBuffer and both times go through NTypes.toDuration. Setting the local handle to
	 * null after wrapping keeps the finally unref from releasing a buffer now held by the wrapper.
	 */
	public ReadResult readAudioSample() {
		HNObjectByReference rhSoundBuffer = new HNObjectByReference();
		LongByReference rTimeSpan = new LongByReference();
		LongByReference rDuration = new LongByReference();
		NResult.check(NMediaReaderReadAudioSample(getHandle(), rTimeSpan, rDuration, rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			NSoundBuffer soundBuffer = fromHandle(hSoundBuffer, NSoundBuffer.class);
			hSoundBuffer = null;
			return new ReadResult(soundBuffer, NTypes.toDuration(rTimeSpan.getValue()), NTypes.toDuration(rDuration.getValue()));
		} finally {
			unref(hSoundBuffer);
		}
	}

	/**
	 * Same flow as readAudioSample, but the handle is wrapped as an NImage.
	 */
	public ReadResult readVideoSample() {
		HNObjectByReference rhImage = new HNObjectByReference();
		LongByReference rTimeSpan = new LongByReference();
		LongByReference rDuration = new LongByReference();
		NResult.check(NMediaReaderReadVideoSample(getHandle(), rTimeSpan, rDuration, rhImage));
		HNObject hImage = rhImage.getValue();
		try {
			NImage image = fromHandle(hImage, NImage.class);
			hImage = null;
			return new ReadResult(image, NTypes.toDuration(rTimeSpan.getValue()), NTypes.toDuration(rDuration.getValue()));
		} finally {
			unref(hImage);
		}
	}

	/**
	 * Uses the same fromHandle overload as nativeTypeOf and releases the raw handle in finally
	 * only if wrapping failed.
	 */
	public NMediaSource getSource() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderGetSource(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMediaSource value = fromHandle(hValue, true, true, NMediaSource.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public boolean isLive() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NMediaReaderIsLive(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Decodes through NMediaState.get, so native 0, 1 and 2 become STOPPED, PAUSED and RUNNING.
	 */
	public NMediaState getState() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaReaderGetState(getHandle(), rValue));
		return NMediaState.get(rValue.getValue());
	}

	/**
	 * Duration of this stream.
	 *
	 * @return Total length of the stream.
	 */
	public long getLength() {
		LongByReference rValue = new LongByReference();
		NResult.check(NMediaReaderGetLength(getHandle(), rValue));
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Gets a value indicating the current playback position.
	 *
	 * @return The current playback position.
	 */
	public long getPosition() {
		LongByReference rValue = new LongByReference();
		NResult.check(NMediaReaderGetPosition(getHandle(), rValue));
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Sets a value indicating the current playback position.
	 *
	 * @param value The current playback position.
	 */
	public void setPosition(long value) {
		// setPosition(-1) throws here without reaching native code; valid values go through
		// NTypes.toNativeDuration, the counterpart of the toDuration used by getPosition and
		// getLength.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NMediaReaderSetPosition(getHandle(), NTypes.toNativeDuration(value)));
	}

	/**
	 * Bound by Native.register in the static block; each returns a status code for NResult and
	 * writes outputs through its by-reference arguments.
	 */
	private static native int NMediaReaderCreate(HNObject source, int mediaTypes, boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderCreateFromFileN(HNString hFileNameOrUrl, int mediaTypes, boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderCreateFromUrlN(HNString hFileNameOrUrl, int mediaTypes, boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderGetLength(HNObject handle, LongByReference rValue);

	private static native int NMediaReaderGetPosition(HNObject handle, LongByReference rValue);

	private static native int NMediaReaderGetSource(HNObject handle, HNObjectByReference rhValue);

	private static native int NMediaReaderGetState(HNObject handle, IntByReference rValue);

	private static native int NMediaReaderIsLive(HNObject handle, BooleanByReference rValue);

	private static native int NMediaReaderPause(HNObject handle);

	private static native int NMediaReaderReadAudioSample(HNObject handle, LongByReference rTimeSpan, LongByReference rDuration,
			HNObjectByReference rhSoundBuffer);

	private static native int NMediaReaderReadAudioSample(HNObject handle, HNObject timeSpan, HNObject duration,
			HNObjectByReference rhSoundBuffer);

	private static native int NMediaReaderReadVideoSample(HNObject handle, LongByReference rTimeSpan, LongByReference rDuration,
			HNObjectByReference rhImage);

	private static native int NMediaReaderReadVideoSample(HNObject handle, HNObject timeSpan, HNObject duration, HNObjectByReference rhImage);

	private static native int NMediaReaderSetPosition(HNObject handle, long position);

	private static native int NMediaReaderStart(HNObject handle);

	private static native int NMediaReaderStop(HNObject handle);

	private static native int NMediaReaderTypeOf(HNObjectByReference rhValue);
}
