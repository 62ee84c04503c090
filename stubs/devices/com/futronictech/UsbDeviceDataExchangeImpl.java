// Stand-in for the Futronic scanner SDK's USB host transport: no scanner is attached, so no USB
// device is recognised as one and opening fails.
package com.futronictech;

import android.content.Context;
import android.os.Handler;

public class UsbDeviceDataExchangeImpl {

	public UsbDeviceDataExchangeImpl(Context context, Handler handler) {
	}

	public static boolean IsFutronicDevice(int vendorId, int productId) {
		return false;
	}

	public boolean OpenDevice(int instance) {
		return false;
	}

	public void CloseDevice() {
	}

	public void Destroy() {
	}
}
