// Stand-in for the Norlezo BioMini SDK's scanner interface and its option and state types. With
// no scanner attached the stand-in factory never hands out a device.
package com.norlezo;

public interface IBioMiniDevice {
	enum FrameRate {
		SHIGH
	}

	class CaptureOption {
		public FrameRate frameRate;
		public boolean captureImage;
		public int captureTimeout;
	}

	class TemplateData {
	}

	class FingerState {
		public boolean isFingerExist;
	}

	String errString(int errorCode);

	int getImageWidth();

	int getImageHeight();

	int startCapturing(CaptureOption option, CaptureResponder responder);

	int abortCapturing();
}
