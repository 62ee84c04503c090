/*
 * Supplies the fingerprint settings to the shared verification activity through its overridden
 * hooks: the license component names, the scanner device type and how a found scanner is bound to
 * the client, an empty finger for the subject, the two stored template columns, the mode label and
 * the message for an unconfigured SDK.
 */
package com.pelnenor.samples.npflpv.fingers;

import android.Manifest;

import com.pelnenor.biometrics.NFinger;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.samples.npflpv.BiometricVerificationActivity;

/** Verifies the loaded pensioner by fingerprint. */
public class FingerVerif extends BiometricVerificationActivity {

	@Override
	protected String getLicenseComponents() {
		// Extraction, matching and the scanner device component, comma-separated with no spaces.
		return "Biometrics.FingerExtraction,Biometrics.FingerMatching,Devices.FingerScanners";
	}

	@Override
	protected NDeviceType getDeviceType() {
		return NDeviceType.FINGER_SCANNER;
	}

	@Override
	protected String[] getRequiredPermissions() {
		// Unlike the iris activity, this asks for the external storage write permission.
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	@Override
	protected void setScanner(NBiometricClient client, NDevice scanner) {
		// The cast assumes the device matches getDeviceType; any other device type throws
		// ClassCastException.
		client.setFingerScanner((NFScanner) scanner);
	}

	@Override
	protected void addBiometric(NSubject subject) {
		// Each call adds one more empty finger, so calling it twice adds two.
		subject.getFingers().add(new NFinger());
	}

	@Override
	protected String[] getTemplateColumns() {
		return new String[] {"fingerprint1", "fingerprint2"};
	}

	@Override
	protected String getVerificationMode() {
		return "Fingerprint";
	}

	@Override
	protected String getNotConfiguredMessage() {
		return "Biometric SDK not configured on this device. Fingerprint operations is terminated";
	}
}
