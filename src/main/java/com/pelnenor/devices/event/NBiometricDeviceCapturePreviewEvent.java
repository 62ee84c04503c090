/*
 * Event that pairs its source with one biometric object; the reference is stored as given, with no
 * copy or null check, and getBiometric() returns it.
 */
package com.pelnenor.devices.event;

import com.pelnenor.biometrics.NBiometric;

import java.util.EventObject;

public final class NBiometricDeviceCapturePreviewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private NBiometric biometric;

	public NBiometricDeviceCapturePreviewEvent(Object source, NBiometric biometric) {
		super(source);
		this.biometric = biometric;
	}

	public NBiometric getBiometric() {
		return biometric;
	}

}
