/*
 * Base class for devices of this family, holding an id, a display name, a capturing flag, a lock
 * object and a capture parameter pointer. grabImage throws unless a subclass overrides it, and
 * free does nothing here.
 */
package com.pelnenor.devices.multimodal.zalrafen;

import com.zalrafen.biometrics.BiometricsManager;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.images.NImage;
import com.sun.jna.Pointer;

import java.util.EnumSet;

abstract class NDMZalraFenDevice extends NDMDevice {

	protected String id;
	protected String displayName;
	protected Object captureEvent;
	/**
	 * Volatile, so capture state written on one thread is seen by threads that read isCapturing.
	 */
	protected volatile boolean isCapturing;
	protected Pointer pCaptureParam = null;

	/**
	 * Leaves id and captureEvent null, so getId returns null for devices built this way.
	 */
	public NDMZalraFenDevice() {
	}

	public NDMZalraFenDevice(String id) {
		captureEvent = new Object();
		isCapturing = false;
		this.id = id;
	}

	public boolean isCapturing() {
		return isCapturing;
	}

	public void free() {
	}

	public abstract String getDisplayName();

	public NImage grabImage(BiometricsManager bioMan) {
		throw new UnsupportedOperationException();
	}

	public String getId() {
		return id;
	}

	public abstract EnumSet<NDeviceType> getDeviceType();
}
