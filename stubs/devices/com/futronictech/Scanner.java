// Stand-in for the Futronic scanner SDK's scanner API: no scanner is attached, so every call fails
// and GetErrorCode reports 21, not ready.
package com.futronictech;

public class Scanner {
	public static final int ERROR_NOT_READY = 21;

	public Scanner() {
	}

	public int GetErrorCode() {
		return ERROR_NOT_READY;
	}

	public boolean OpenDeviceOnInterfaceUsbHost(UsbDeviceDataExchangeImpl usbHost) {
		return false;
	}

	public boolean CloseDeviceUsbHost() {
		return false;
	}

	public boolean SetOptions(int mask, int flags) {
		return false;
	}

	public boolean GetImageSize() {
		return false;
	}

	public int GetImageWidth() {
		return 0;
	}

	public int GetImaegHeight() {
		return 0;
	}

	public boolean IsFingerPresent() {
		return false;
	}

	public boolean GetFrame(byte[] frame) {
		return false;
	}
}
