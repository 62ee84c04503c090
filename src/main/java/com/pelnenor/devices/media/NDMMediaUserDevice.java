/*
 * Media device backed by an NMediaSource and read through an NMediaReader limited to this device's
 * single media type. Each capture, read and format method calls initReader first, so the reader is
 * created on first use, and source must be assigned before then. After each sample read, the
 * capturing flag is cleared if the reader reports STOPPED, so isCapturing follows the reader.
 * dispose stops capture, then disposes the source and the reader.
 */
package com.pelnenor.devices.media;

import com.pelnenor.images.NImage;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaSource;
import com.pelnenor.media.NMediaState;
import com.pelnenor.media.NMediaType;
import com.pelnenor.sound.NSoundBuffer;

import java.util.EnumSet;

final class NDMMediaUserDevice extends NDMMediaDevice {

	protected NMediaReader reader;
	protected NMediaSource source;
	protected String id;
	protected String displayName;

	NDMMediaUserDevice(NMediaType mediaType) {
		super(mediaType);
	}

	/**
	 * Creates the reader only once; later calls reuse it, so the source in use is the one set
	 * before the first call.
	 */
	private void initReader() {
		if (reader == null) {
			reader = new NMediaReader(source, EnumSet.of(mediaType), true);
		}
	}

	@Override
	protected void dispose(boolean disposing) {
		// Stops the reader and fires the capturing callback before the source and reader are
		// disposed.
		stopCapturing();
		if (source != null) {
			source.dispose();
		}
		if (reader != null) {
			reader.dispose();
		}
		super.dispose(disposing);
	}

	@Override
	public String getId() {
		// An empty id counts as missing, so the display name is returned instead.
		if (id == null || id.isEmpty()) {
			return getDisplayName();
		} else {
			return id;
		}
	}

	@Override
	public String getDisplayName() {
		// When displayName is null, source must be set or this throws NullPointerException.
		return displayName != null ? displayName : source.getDisplayName();
	}

	@Override
	public void startCapturing() {
		initReader();

		// The reader is started before the flag is set, so if start throws, isCapturing stays
		// false.
		reader.start();
		setCapturing(true);
	}

	@Override
	public void stopCapturing() {
		// The reader is null if the device was never used, yet the flag is still cleared and the
		// callback notified.
		if (reader != null) {
			reader.stop();
		}

		setCapturing(false);
	}

	@Override
	public NImage getCameraFrame() {
		initReader();

		NMediaReader.ReadResult result = reader.readVideoSample();
		// A read that leaves the reader STOPPED clears the flag, so isCapturing reports false
		// afterwards.
		if (reader.getState() == NMediaState.STOPPED) {
			setCapturing(false);
		}
		return result.getImage();
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample() {
		initReader();

		NMediaReader.ReadResult result = reader.readAudioSample();
		if (reader.getState() == NMediaState.STOPPED) {
			setCapturing(false);
		}
		return result.getSoundBuffer();
	}

	@Override
	public NMediaFormat[] getFormats() {
		initReader();

		return reader.getSource().getFormats(mediaType);
	}

	@Override
	public NMediaFormat getCurrentFormat() {
		initReader();
		
		return reader.getSource().getCurrentFormat(mediaType);
	}

	@Override
	public void setFormat(NMediaFormat value) {
		initReader();

		// Format changes are ignored without error unless the reader is STOPPED, for example while
		// capture is running.
		if (reader.getState() != NMediaState.STOPPED) {
			return;
		}

		reader.getSource().setCurrentFormat(mediaType, value);
	}
}
