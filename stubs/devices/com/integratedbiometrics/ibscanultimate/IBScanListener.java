// Stand-in for the Integrated Biometrics IBScanUltimate SDK's library listener. With no scanner
// attached the stand-in library never calls it.
package com.integratedbiometrics.ibscanultimate;

public interface IBScanListener {
	void scanDeviceAttached(int deviceIndex);

	void scanDeviceDetached(int deviceIndex);

	void scanDeviceCountChanged(int deviceCount);

	void scanDeviceInitProgress(int deviceIndex, int progressValue);

	void scanDeviceOpenComplete(int deviceIndex, IBScanDevice openedDevice, IBScanException exception);

	void scanDevicePermissionGranted(int deviceIndex, boolean isGranted);
}
