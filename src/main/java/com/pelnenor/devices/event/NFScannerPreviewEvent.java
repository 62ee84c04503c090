/*
 * Event carrying a scanner preview image, its biometric status and a list of finger attribute
 * objects. The array constructor wraps the array in a read-only list view and delegates to the
 * List constructor. Status is the only field that can change after construction.
 */
package com.pelnenor.devices.event;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.images.NImage;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public final class NFScannerPreviewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private NImage image;
	private NBiometricStatus status;
	private List<NFAttributes> objects;

	public NFScannerPreviewEvent(Object source, NImage image, NBiometricStatus status, NFAttributes[] objects) {
		// A null array throws in Arrays.asList; the list stays backed by the caller's array.
		this(source, image, status, Collections.unmodifiableList(Arrays.asList(objects)));
	}

	public NFScannerPreviewEvent(Object source, NImage image, NBiometricStatus status, List<NFAttributes> objects) {
		super(source);
		this.image = image;
		this.status = status;
		this.objects = objects;
	}

	public NImage getImage() {
		return image;
	}

	public NBiometricStatus getStatus() {
		return status;
	}

	/**
	 * Replaces the status held by this event object; image and objects stay fixed.
	 */
	public void setStatus(NBiometricStatus status) {
		this.status = status;
	}

	public List<NFAttributes> getObjects() {
		return objects;
	}
}
