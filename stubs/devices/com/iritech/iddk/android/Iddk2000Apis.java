// Stand-in for the IriTech IDDK 2000 SDK's API: no iris camera is attached, so scanning finds no
// device and every device call returns IDKE_DEVICE_NOT_FOUND without filling its out-parameters.
package com.iritech.iddk.android;

import android.content.Context;

import java.util.ArrayList;

public class Iddk2000Apis {
	private static Iddk2000Apis instance;

	private Iddk2000Apis() {
	}

	public static synchronized Iddk2000Apis getInstance(Context context) {
		if (instance == null) {
			instance = new Iddk2000Apis();
		}
		return instance;
	}

	private static IddkResult notFound() {
		return new IddkResult(IddkResult.IDKE_DEVICE_NOT_FOUND);
	}

	public IddkResult scanDevices(ArrayList<String> deviceDescs) {
		return notFound();
	}

	public IddkResult openDevice(String deviceDesc, HIRICAMM handle) {
		return notFound();
	}

	public IddkResult closeDevice(HIRICAMM handle) {
		return notFound();
	}

	public IddkResult Iddk_IsBinocular(HIRICAMM handle, IddkInteger isBinocular) {
		return notFound();
	}

	public IddkResult initCamera(HIRICAMM handle, IddkInteger imageWidth, IddkInteger imageHeight) {
		return notFound();
	}

	public IddkResult deinitCamera(HIRICAMM handle) {
		return notFound();
	}

	public IddkResult startCapture(HIRICAMM handle, IddkCaptureMode captureMode, int count, IddkQualityMode qualityMode,
			IddkCaptureOperationMode operationMode, IddkEyeSubType eyeSubType, boolean autoLeds, Object captureProc) {
		return notFound();
	}

	public IddkResult stopCapture(HIRICAMM handle) {
		return notFound();
	}

	public IddkResult getStreamImage(HIRICAMM handle, ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes,
			IddkCaptureStatus captureStatus) {
		return notFound();
	}

	public IddkResult getCaptureStatus(HIRICAMM handle, IddkCaptureStatus captureStatus) {
		return notFound();
	}

	public IddkResult getResultImage(HIRICAMM handle, IddkImageKind imageKind, IddkImageFormat imageFormat, byte compressionQuality,
			ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes) {
		return notFound();
	}
}
