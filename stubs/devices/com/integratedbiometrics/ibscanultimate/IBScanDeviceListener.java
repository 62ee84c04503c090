// Stand-in for the Integrated Biometrics IBScanUltimate SDK's device listener. With no scanner
// attached no device exists to call it.
package com.integratedbiometrics.ibscanultimate;

public interface IBScanDeviceListener {
	void devicePlatenStateChanged(IBScanDevice device, IBScanDevice.PlatenState platenState);

	void deviceImagePreviewAvailable(IBScanDevice device, IBScanDevice.ImageData image);

	void deviceImageResultAvailable(IBScanDevice device, IBScanDevice.ImageData image, IBScanDevice.ImageType imageType,
			IBScanDevice.ImageData[] splitImages);

	void deviceImageResultExtendedAvailable(IBScanDevice device, IBScanException exception, IBScanDevice.ImageData image,
			IBScanDevice.ImageType imageType, int detectedFingerCount, IBScanDevice.ImageData[] splitImages,
			IBScanDevice.SegmentPosition[] segmentPositions);

	void deviceWarningReceived(IBScanDevice device, IBScanException warning);

	void deviceCommunicationBroken(IBScanDevice device);

	void deviceFingerCountChanged(IBScanDevice device, IBScanDevice.FingerCountState fingerState);

	void deviceFingerQualityChanged(IBScanDevice device, IBScanDevice.FingerQualityState[] fingerQualities);

	void deviceAcquisitionBegun(IBScanDevice device, IBScanDevice.ImageType imageType);

	void deviceAcquisitionCompleted(IBScanDevice device, IBScanDevice.ImageType imageType);

	void devicePressedKeyButtons(IBScanDevice device, int pressedKeyButtons);
}
