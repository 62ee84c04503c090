// Stand-in for the Integrated Biometrics IBScanUltimate SDK's library entry point: no scanner is
// attached, so no USB device is a scanner and opening fails with DEVICE_NOT_FOUND.
package com.integratedbiometrics.ibscanultimate;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class IBScan {
	private static IBScan instance;

	private Context context;
	private IBScanListener listener;

	private IBScan(Context context) {
		this.context = context;
	}

	public static synchronized IBScan getInstance(Context context) {
		if (instance == null) {
			instance = new IBScan(context);
		} else {
			instance.setContext(context);
		}
		return instance;
	}

	public static boolean isScanDevice(UsbDevice device) {
		return false;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setScanListener(IBScanListener listener) {
		this.listener = listener;
	}

	public void openDeviceAsync(int deviceIndex) throws IBScanException {
		throw new IBScanException(IBScanException.Type.DEVICE_NOT_FOUND);
	}
}
