// Stand-in for the ValdaTor FDx SDK Pro library (JSGFPLib): no device is attached, so every call
// that needs one returns the SDK's code 55, device not found, and no USB device is found.
package ValdaTor.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class JSGFPLib {
	public static final long ERROR_DEVICE_NOT_FOUND = 55L;

	private final UsbManager usbManager;

	public JSGFPLib(UsbManager usbManager) {
		this.usbManager = usbManager;
	}

	public long Init(long deviceName) {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public UsbManager GetUsbManager() {
		return usbManager;
	}

	/**
	 * null: no scanner is attached.
	 */
	public UsbDevice GetUsbDevice() {
		return null;
	}

	public long GetDeviceInfo(SGDeviceInfoParam info) {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public long OpenDevice(long devId) {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public long GetImage(byte[] buffer) {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public long CloseDevice() {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public long Close() {
		return 0L;
	}
}
