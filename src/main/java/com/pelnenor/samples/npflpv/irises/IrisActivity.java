/*
 * Gives the iris settings to the shared verification activity: the license components, the iris
 * scanner type and its binding to the client, an empty iris for the subject, the two template
 * columns and the labels for the mode and an unconfigured SDK.
 */
package com.pelnenor.samples.npflpv.irises;

import com.pelnenor.biometrics.NIris;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.NIrisScanner;
import com.pelnenor.samples.npflpv.BiometricVerificationActivity;

/** Verifies the loaded pensioner by iris. */
public class IrisActivity extends BiometricVerificationActivity {

	@Override
	protected String getLicenseComponents() {
		return "Biometrics.IrisExtraction,Biometrics.IrisMatching,Devices.IrisScanners";
	}

	@Override
	protected NDeviceType getDeviceType() {
		return NDeviceType.IRIS_SCANNER;
	}

	@Override
	protected String[] getRequiredPermissions() {
		// This is an empty array, not null, so no permission is named for iris.
		return new String[0];
	}

	@Override
	protected void setScanner(NBiometricClient client, NDevice scanner) {
		// Any device that is not an NIrisScanner throws ClassCastException here.
		client.setIrisScanner((NIrisScanner) scanner);
	}

	@Override
	protected void addBiometric(NSubject subject) {
		// Each call appends one empty iris to the subject.
		subject.getIrises().add(new NIris());
	}

	@Override
	protected String[] getTemplateColumns() {
		// Two stored iris templates, matching the two-column shape used for fingerprints.
		return new String[] {"iris1", "iris2"};
	}

	@Override
	protected String getVerificationMode() {
		return "Iris";
	}

	@Override
	protected String getNotConfiguredMessage() {
		return "Biometric SDK not configured on this device. Iris operation is terminated";
	}
}
