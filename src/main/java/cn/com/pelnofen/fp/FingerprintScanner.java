/*
 * Wraps a native fingerprint scanner library behind a lazily created shared instance. When the
 * class is first used, its static block loads the native libraries in a fixed order, before any
 * native method can run. The constructor passes the given Context to the native loadSettings. The
 * other native methods report either a plain int status or a Result that carries a status with its
 * data; the constants name status codes such as RESULT_OK (0) and the negative failure codes.
 */
package cn.com.pelnofen.fp;

import android.content.Context;

import cn.com.pelnofen.util.Result;

public class FingerprintScanner {

	static {
		System.loadLibrary("xml2");
		System.loadLibrary("usb-1.0");
		System.loadLibrary("ftrScanAPI");
		System.loadLibrary("AraBMApiFpAlgorithm");
		System.loadLibrary("AraBione");
		System.loadLibrary("AraBMApiDev");
		System.loadLibrary("WSQ_library_android");
		System.loadLibrary("AraBMApiFp");
	}

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAIL = -1000;
	public static final int WRONG_CONNECTION = -1001;
	public static final int DEVICE_BUSY = -1002;
	public static final int DEVICE_NOT_OPEN = -1003;
	public static final int TIMEOUT = -1004;
	public static final int NO_PERMISSION = -1005;
	public static final int WRONG_PARAMETER = -1006;
	public static final int DECODE_ERROR = -1007;
	public static final int INIT_FAIL = -1008;
	public static final int UNKNOWN_ERROR = -1009;
	public static final int NOT_SUPPORT = -1010;
	public static final int NOT_ENOUGH_MEMORY = -1011;
	public static final int DEVICE_NOT_FOUND = -1012;
	public static final int DEVICE_REOPEN = -1013;
	public static final int NO_FINGER = -2005;
	protected static FingerprintScanner scanner = null;

	protected FingerprintScanner(Context context) {
		loadSettings(context);
	}

	/**
	 * Once an instance exists it is returned as is, so only the first call's context ever reaches
	 * loadSettings and later contexts are ignored.
	 */
	public static FingerprintScanner getInstance(Context context) {
		if (scanner != null) {
			return scanner;
		}
		scanner = new FingerprintScanner(context);
		return scanner;
	}

	public static FingerprintScanner getInstance() {
		// If no instance exists yet, loadSettings receives a null Context.
		return getInstance(null);
	}

	private native void loadSettings(Context context);

	public native int close();

	public native int powerOn();

	public native int powerOff();

	public native int open();

	public native int finish();

	public native Result getDriverVersion();

	public native Result getFirmwareVersion();

	public native Result getSensorName();

	public native Result getSN();

	public native Result hasFinger();

	public native int prepare();

	public native Result capture();
}
