// Stand-in for the Nitgen NBioBSP Android SDK (NBioBSPJNI): no scanner is attached. Opening the
// device fails with 0x0101 (device open fail) and reports the scanner as disconnected through the
// capture callback, as the SDK does when a device goes away; the other device calls fail with
// 0x0105 (device not opened). Nothing is ever captured.
package com.nitgen.SDK.AndroidBSP;

import android.app.Activity;

public class NBioBSPJNI {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_DEVICE_OPEN_FAIL = 0x0101;
	public static final int ERROR_DEVICE_NOT_OPENED = 0x0105;

	public static int CURRENT_PRODUCT_ID = 0;

	public interface CAPTURE_CALLBACK {
		void OnDisConnected();

		void OnConnected();

		int OnCaptured(CAPTURED_DATA capturedData);
	}

	public static class FIR_HANDLE {
		public FIR_HANDLE(NBioBSPJNI bsp) {
		}
	}

	public static class INPUT_FIR {
		private FIR_HANDLE handle;

		public INPUT_FIR(NBioBSPJNI bsp) {
		}

		public void SetFIRHandle(FIR_HANDLE handle) {
			this.handle = handle;
		}
	}

	public static class CAPTURED_DATA {
		private int imageQuality;

		public CAPTURED_DATA(NBioBSPJNI bsp) {
		}

		public int getImageQuality() {
			return imageQuality;
		}
	}

	public static class Export {
		public static class TEMPLATE_DATA {
			public byte[] Data;
		}

		public static class FINGER_DATA {
			public TEMPLATE_DATA[] Template;
		}

		public static class DATA {
			public FINGER_DATA[] FingerData;

			public DATA(Export export) {
			}
		}

		public static class AUDIT {
			public FINGER_DATA[] FingerData;
			public int ImageWidth;
			public int ImageHeight;

			public AUDIT(Export export) {
			}
		}

		private final NBioBSPJNI bsp;

		public Export(NBioBSPJNI bsp) {
			this.bsp = bsp;
		}

		public int ExportFIR(INPUT_FIR inputFIR, DATA exportedData, int exportType) {
			return bsp.fail(ERROR_DEVICE_NOT_OPENED);
		}

		public int ExportAudit(INPUT_FIR inputFIR, AUDIT exportedAudit) {
			return bsp.fail(ERROR_DEVICE_NOT_OPENED);
		}
	}

	public static class IndexSearch {
		public IndexSearch(NBioBSPJNI bsp) {
		}
	}

	private final CAPTURE_CALLBACK callback;
	private int errorCode = ERROR_NONE;

	public NBioBSPJNI(String licenseKey, Activity activity, CAPTURE_CALLBACK callback) {
		this.callback = callback;
	}

	private int fail(int code) {
		errorCode = code;
		return code;
	}

	public boolean IsErrorOccured() {
		return errorCode != ERROR_NONE;
	}

	public int GetErrorCode() {
		return errorCode;
	}

	public void OpenDevice() {
		fail(ERROR_DEVICE_OPEN_FAIL);
		if (callback != null) {
			callback.OnDisConnected();
		}
	}

	public void CloseDevice() {
		fail(ERROR_DEVICE_NOT_OPENED);
	}

	public void getDeviceID(byte[] deviceId) {
		fail(ERROR_DEVICE_NOT_OPENED);
	}

	public void getValue(byte[] value) {
		fail(ERROR_DEVICE_NOT_OPENED);
	}

	public void setValue(byte[] value) {
		fail(ERROR_DEVICE_NOT_OPENED);
	}

	public void CheckFinger(byte[] fingerExist) {
		fail(ERROR_DEVICE_NOT_OPENED);
	}

	public void Capture(int purpose, FIR_HANDLE capturedFIR, int timeout, FIR_HANDLE auditFIR, CAPTURED_DATA capturedData,
			CAPTURE_CALLBACK callback, int option, Object windowOption) {
		fail(ERROR_DEVICE_NOT_OPENED);
	}

	public void dispose() {
	}
}
