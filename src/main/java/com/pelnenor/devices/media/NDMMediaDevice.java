/*
 * Base class for media capture devices, holding the media type, a capturing flag and the native
 * callback and parameter pointers that report capture changes. setCapturing stores the flag and
 * then calls capturingChanged, which forwards the device and pCaptureParam to the registered
 * callback if one is set. Camera, focus and still-capture methods default to throwing, returning
 * null or doing nothing, so subclasses override only what their media supports. dispose clears the
 * pointers and callbacks before handing off to the superclass.
 */
package com.pelnenor.devices.media;

import android.graphics.RectF;

import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Pointer;

abstract class NDMMediaDevice extends NDMDevice {

	private static final String NDM_MEDIA_MAKE = "Media";

	/**
	 * Passes the code returned by NError.setLast for the throwable to NResult.check.
	 */
	public static void check(Throwable th) {
		NResult.check(NError.setLast(th));
	}

	protected boolean isDisconnectable;
	/**
	 * Volatile, so a flag written by one thread is seen by threads that read isCapturing.
	 */
	private volatile boolean isCapturing;
	protected Pointer pConnectParam = null;
	protected Pointer pCaptureParam = null;
	/**
	 * capturingChanged calls this with pCaptureParam; while it is null, change notifications are
	 * dropped.
	 */
	protected NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCaptureDeviceCapturingChanged = null;
	protected NDMInterfaceV1.CameraStillCaptured stillCapturedCallback = null;
	protected NMediaType mediaType;

	NDMMediaDevice(NMediaType mediaType) {
		this.mediaType = mediaType;
	}

	@Override
	protected void dispose(boolean disposing) {
		// With the callback cleared, a later setCapturing only updates the flag and reaches no
		// native code.
		pConnectParam = null;
		pCaptureParam = null;
		isCaptureDeviceCapturingChanged = null;
		stillCapturedCallback = null;
		super.dispose(disposing);
	}

	public abstract NMediaFormat[] getFormats();

	public abstract void setFormat(NMediaFormat value);

	public abstract NMediaFormat getCurrentFormat();

	public abstract String getDisplayName();

	public abstract void startCapturing();

	public abstract void stopCapturing();

	/**
	 * Does nothing when no callback is registered.
	 */
	public void capturingChanged() {
		if (isCaptureDeviceCapturingChanged != null) {
			isCaptureDeviceCapturingChanged.isCapturingChanged(this, pCaptureParam);
		}
	}
	
	/**
	 * Subclasses that deliver frames override this; otherwise every call throws.
	 */
	public NImage getCameraFrame() {
		throw new UnsupportedOperationException();
	}
	
	public NSoundBuffer getMicrophoneSoundSample() {
		throw new UnsupportedOperationException();
	}

	public NMediaType getMediaType() {
		return mediaType;
	}

	public boolean isCapturing() {
		return isCapturing;
	}
	
	public void setCapturing(boolean capturing) {
		// The flag is set before the callback runs, so a callback that reads isCapturing sees the
		// new value.
		this.isCapturing = capturing;
		capturingChanged();
	}

	public String getMake() {
		return NDM_MEDIA_MAKE;
	}

	/**
	 * Defaults to the display name.
	 */
	public String getId() {
		return getDisplayName();
	}

	public boolean isFocusSupported() {
		return false;
	}

	public boolean isFocusRegionSupported() {
		return false;
	}

	public RectF getFocusRegion() {
		return null;
	}

	public void seFocusRegion(RectF value) {
	}

	public void resetFocus() {
	}

	public NCameraStatus focusCamera() {
		return null;
	}

	public NVideoFormat[] getCameraStillFormats() {
		return null;
	}

	public NVideoFormat getCameraCurrentStillFormat() {
		return null;
	}

	public void setCameraCurrentStillFormat(NVideoFormat value) {
	}

	public NCameraStatus captureCameraStill() {
		return null;
	}
}
