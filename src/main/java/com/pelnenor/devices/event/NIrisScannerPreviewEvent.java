/*
 * Event carrying an iris scanner preview image, its biometric status and a list of attribute
 * objects. The array constructor wraps the array in a read-only list view and delegates to the
 * List constructor. Status is the only field that can change after construction, and every
 * accessor is final.
 */
package com.pelnenor.devices.event;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.images.NImage;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public final class NIrisScannerPreviewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private NImage image;
	private NBiometricStatus status;
	private List<NEAttributes> objects;

	public NIrisScannerPreviewEvent(Object source, NImage image, NBiometricStatus status, List<NEAttributes> objects) {
		super(source);
		this.image = image;
		this.status = status;
		this.objects = objects;
	}

	public NIrisScannerPreviewEvent(Object source, NImage image, NBiometricStatus status, NEAttributes[] objects) {
		// A null array throws in Arrays.asList before the List constructor runs; the resulting
		// list stays backed by the caller's array.
		this(source, image, status, Collections.unmodifiableList(Arrays.asList(objects)));
	}

	public final NImage getImage() {
		return image;
	}

	public final NBiometricStatus getStatus() {
		return status;
	}

	public final void setStatus(NBiometricStatus status) {
		this.status = status;
	}

	public final List<NEAttributes> getObjects() {
		return objects;
	}
}
