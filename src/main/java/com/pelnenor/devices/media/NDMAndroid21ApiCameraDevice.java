/*
 * Represents one camera, identified by a string id, and hands capture, frame and still-capture
 * work to the NDMAndroid21ApiCameraManager singleton. The manager supplies the format lists and
 * the current preview and still formats on first use, and this class caches them in fields. Every
 * getter hands out clones, so callers cannot alter the cached objects. Changing the preview format
 * stops and restarts a running capture around the change, while changing the still format does
 * not.
 */
package com.pelnenor.devices.media;

import android.util.Size;

import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.images.NImage;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NDMAndroid21ApiCameraDevice extends NDMMediaDevice {

	private static final String TAG = NDMAndroid21ApiCameraDevice.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * These are the width and height that getCurrentFormat looks for when no preview format has
	 * been chosen yet.
	 */
	private static final Size DEFAULT_PREVIEW_RESOLUTION = new Size(640, 480);

	private String mId;

	private NVideoFormat mCurrentPreviewFormat = null;
	private List<NVideoFormat> mSupportedPreviewFormats = null;

	private NVideoFormat mCurrentPictureFormat = null;
	private List<NVideoFormat> mSupportedPictureFormats = null;

	NDMAndroid21ApiCameraDevice(NMediaType mediaType, String id) {
		super(mediaType);
		this.mId = id;
	}

	NDMAndroid21ApiCameraDevice(String id) {
		this(NMediaType.VIDEO, id);
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public void startCapturing() {
		NDMAndroid21ApiCameraManager.getInstance().startCapturing(this);
	}

	@Override
	public void stopCapturing() {
		NDMAndroid21ApiCameraManager.getInstance().stopCapturing(this);
	}

	@Override
	public NMediaFormat getCurrentFormat() {
		// The default is found by scanning the manager's list for a 640x480 format. The loop does
		// not stop at the first match, so the last matching entry is kept. If none matches, the
		// field stays null, null is returned and the scan runs again on the next call.
		if (mCurrentPreviewFormat == null) {
			List<NVideoFormat> formats = NDMAndroid21ApiCameraManager.getInstance().getFormats(mId);
			for (NMediaFormat format : formats) {
				if (((NVideoFormat) format).getWidth() == DEFAULT_PREVIEW_RESOLUTION.getWidth() &&
						((NVideoFormat) format).getHeight() == DEFAULT_PREVIEW_RESOLUTION.getHeight()) {
					try {
						mCurrentPreviewFormat = (NVideoFormat) format.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			return mCurrentPreviewFormat != null ? (NVideoFormat) mCurrentPreviewFormat.clone() : null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setFormat(NMediaFormat format) {
		// A running capture is restarted even when cloning fails, in which case the previous
		// format is kept.
		boolean restart = isCapturing();
		if (restart) {
			stopCapturing();
		}
		try {
			mCurrentPreviewFormat = (NVideoFormat) format.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (restart) {
			startCapturing();
		}
	}

	@Override
	public NMediaFormat[] getFormats() {
		if (mSupportedPreviewFormats == null) {
			mSupportedPreviewFormats = NDMAndroid21ApiCameraManager.getInstance().getFormats(mId);
		}
		// An empty list from the manager is reported as null rather than as an empty array.
		if (mSupportedPreviewFormats == null || mSupportedPreviewFormats.size() <= 0) {
			return null;
		} else {
			final NMediaFormat[] formats = new NMediaFormat[mSupportedPreviewFormats.size()];
			for (int i = 0; i < mSupportedPreviewFormats.size(); i++) {
				try {
					formats[i] = (NMediaFormat) mSupportedPreviewFormats.get(i).clone();
				} catch (CloneNotSupportedException e) {
					check(e);
				}
			}
			return formats;
		}
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat() {
		if (mCurrentPictureFormat == null) {
			List<NVideoFormat> formats = NDMAndroid21ApiCameraManager.getInstance().getStillFormats(mId);
			try {
				// The default still format is the one with the largest pixel area, e.g. 4000x3000
				// (12,000,000 pixels) wins over 3840x2160 (8,294,400 pixels).
				mCurrentPictureFormat = (NVideoFormat) Collections.max(formats, new CompareSizesByArea()).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		try {
			return mCurrentPictureFormat != null ? (NVideoFormat) mCurrentPictureFormat.clone() : null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setCameraCurrentStillFormat(NVideoFormat format) {
		try {
			// If cloning fails, the previously cached still format is kept and no capture is
			// restarted.
			mCurrentPictureFormat = (NVideoFormat) format.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public NVideoFormat[] getCameraStillFormats() {
		if (mSupportedPictureFormats == null) {
			// A non-null list is cached after the first fetch, so later changes on the manager's
			// side are not seen here, while a null result is fetched again on the next call.
			mSupportedPictureFormats = NDMAndroid21ApiCameraManager.getInstance().getStillFormats(mId);
		}
		if (mSupportedPictureFormats == null || mSupportedPictureFormats.size() <= 0) {
			return null;
		} else {
			final NVideoFormat[] formats = new NVideoFormat[mSupportedPictureFormats.size()];
			for (int i = 0; i < mSupportedPictureFormats.size(); i++) {
				try {
					formats[i] = (NVideoFormat) mSupportedPictureFormats.get(i).clone();
				} catch (CloneNotSupportedException e) {
					check(e);
				}
			}
			return formats;
		}
	}

	@Override
	public String getDisplayName() {
		String displayName = NDMAndroid21ApiCameraManager.getInstance().getDisplayName(this);
		return displayName;
	}

	@Override
	public NImage getCameraFrame() {
		return NDMAndroid21ApiCameraManager.getInstance().getCameraFrame();
	}

	@Override
	public NCameraStatus captureCameraStill() {
		return NDMAndroid21ApiCameraManager.getInstance().captureCameraStill(this, stillCapturedCallback, pCaptureParam);
	}

	/**
	 * Orders formats by width times height. The difference of two such long products can exceed
	 * the int range, so Long.signum reduces it to -1, 0 or 1 before it is returned as an int.
	 */
	static class CompareSizesByArea implements Comparator<NVideoFormat> {
		@Override
		public int compare(NVideoFormat lhs, NVideoFormat rhs) {
			// We cast here to ensure the multiplications won't overflow
			return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
					(long) rhs.getWidth() * rhs.getHeight());
		}
	}
}
