/*
 * Captures mono 16-bit PCM audio from the microphone through Android's AudioRecord and returns it
 * as NSoundBuffer samples. The constructor builds one format at 44100 Hz, and that format is the
 * only entry in the supported list, so setFormat can only select it again. startCapturing must run
 * before getMicrophoneSoundSample, because it creates both the direct buffer and the recorder that
 * the read uses. stopCapturing releases the recorder and clears the capturing flag.
 */
package com.pelnenor.devices.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.pelnenor.io.NBuffer;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.sound.NSoundBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class NDMAndroidMicrophoneDevice extends NDMMediaDevice {

	private static final String TAG = NDMAndroidMicrophoneDevice.class.getSimpleName();

	private AudioRecord audioRecord = null;
	private ByteBuffer audioBuffer = null;
	private static final int SAMPLE_RATE_IN_HZ = 44100;
	private int bufferSize;

	/**
	 * Volatile, so a format set by setFormat on one thread is visible to threads that later read
	 * samples or ask for a copy.
	 */
	private volatile NAudioFormat currentFormat = null;
	private List<NAudioFormat> supportedFormats = new ArrayList<NAudioFormat>();

	NDMAndroidMicrophoneDevice() {
		super(NMediaType.AUDIO);
		currentFormat = new NAudioFormat();
		currentFormat.setMediaSubtype(NAudioFormat.PCM);
		currentFormat.setBitsPerChannel(16);
		currentFormat.setChannelCount(1);
		currentFormat.setSampleRate(SAMPLE_RATE_IN_HZ);

		supportedFormats = new ArrayList<NAudioFormat>();
		supportedFormats.add(currentFormat);
	}

	@Override
	public void setFormat(NMediaFormat format) {
		// contains relies on NAudioFormat equality, so any format unequal to the built-in one is
		// rejected before the cast below.
		if (!supportedFormats.contains(format)) {
			throw new UnsupportedOperationException("Format is not supported");
		}
		currentFormat = (NAudioFormat) format;
	}

	@Override
	public void startCapturing() {
		int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Four times the platform minimum: a minimum of 3584 bytes gives 14336. The same size is
		// used for the direct buffer and for the recorder's own buffer.
		bufferSize = minBufSize * 4;
		audioBuffer = ByteBuffer.allocateDirect(bufferSize);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, currentFormat.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		this.setCapturing(true);
	}

	@Override
	public void stopCapturing() {
		try {
			if (isCapturing()) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// In finally, so the device reports not capturing even if stop or release threw.
			this.setCapturing(false);
		}
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample() {
		NSoundBuffer audioSample = null;
		int nBytesRead = 0;

		// Reads up to bufferSize bytes into the direct buffer. A zero or negative result, which is
		// an error code, makes the method return null.
		nBytesRead = audioRecord.read(audioBuffer, bufferSize);
		if (nBytesRead > 0) {
			audioSample = NSoundBuffer.fromAudioSample(currentFormat, NBuffer.fromByteBuffer(audioBuffer));
		}

		return audioSample;
	}

	@Override
	public NMediaFormat[] getFormats() {
		return supportedFormats.toArray(new NMediaFormat[supportedFormats.size()]);
	}

	@Override
	public NMediaFormat getCurrentFormat() {
		NMediaFormat format = null;
		try {
			// Hands out a clone rather than the live field, and returns null if cloning is
			// refused.
			format = (NMediaFormat) currentFormat.clone();
		} catch (CloneNotSupportedException e) {
		}
		return format;
	}

	@Override
	public String getDisplayName() {
		return String.format("Microphone");
	}
}
