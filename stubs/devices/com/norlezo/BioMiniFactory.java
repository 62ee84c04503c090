// Stand-in for the Norlezo BioMini SDK's device factory: no scanner is attached, so a USB device
// cannot be added and the factory holds no devices.
package com.norlezo;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public abstract class BioMiniFactory implements IUsbEventHandler {

	public BioMiniFactory(Context context, UsbManager usbManager) {
	}

	/**
	 * false: the device is not a scanner this factory can drive.
	 */
	public boolean addDevice(UsbDevice device) {
		return false;
	}

	/**
	 * null: the factory holds no device at any index.
	 */
	public IBioMiniDevice getDevice(int index) {
		return null;
	}

	public void close() {
	}
}
