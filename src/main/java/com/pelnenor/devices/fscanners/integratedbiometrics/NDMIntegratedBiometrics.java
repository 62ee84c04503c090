/*
 * Adapts fingerprint scanners driven through the IBScan library to the NDM device module
 * interface, so the host framework can list, describe, capture from and cancel them by pointer
 * handle. USB devices that IBScan recognises are wrapped as inner device objects keyed by USB
 * device id. A capture opens the scanner asynchronously after obtaining USB permission, installs a
 * device listener whose callbacks write status and image into the device object, and polls that
 * state every 50 ms until it is final. Then the scanner is closed. A single module-wide capturing
 * flag and lock allow one capture at a time across all devices, and plugInternal must run before
 * any capture because it creates the permission intent and the IBScan instance.
 */
package com.pelnenor.devices.fscanners.integratedbiometrics;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.integratedbiometrics.ibscanultimate.IBScan;
import com.integratedbiometrics.ibscanultimate.IBScanDevice;
import com.integratedbiometrics.ibscanultimate.IBScanDeviceListener;
import com.integratedbiometrics.ibscanultimate.IBScanException;
import com.integratedbiometrics.ibscanultimate.IBScanListener;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public final class NDMIntegratedBiometrics extends NDMModuleV1Impl {

	// ===========================================================
	// Private static fields
	// ===========================================================

	private static final int PID_UNKNOWN = 0x0000;

	/**
	 * USB product ids matched against UsbDevice.getProductId() to choose a device description, the
	 * supported positions and impression types, and whether finger LEDs are driven.
	 */
	private static final int PID_CURVE = 0x1004;
	private static final int PID_WATSON = 0x1005;
	private static final int PID_WATSON_REV1 = 0x1006;
	private static final int PID_SHERLOCK = 0x1010;
	private static final int PID_WATSON_MINI = 0x1020;
	private static final int PID_COLUMBO = 0x1100;
	private static final int PID_HOLMES = 0x1200;
	private static final int PID_KOJAK = 0x1300;

	/**
	 * Make string returned for every device and used as the prefix of device ids and display
	 * names.
	 */
	private static final String NDM_INTEGRATED_BIOMETRICS_MAKE = "Integrated Biometrics";

	private static final String MODULE_NAME = "NdmIntegratedBiometrics";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";

	private static final String PLUGIN_NAME = "IntegratedBiometrics";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";

	private static final String TAG = NDMIntegratedBiometrics.class.getSimpleName();

	// ===========================================================
	// Private static final fields
	// ===========================================================

	private static final String ACTION_USB_PERMISSION = NDMIntegratedBiometrics.class.getName() + ".USB_PERMISSION";

	// ===========================================================
	// Private fields
	// ===========================================================

	private volatile boolean isCapturing = false;
	/**
	 * Set by plugInternal when a running service's process matches the name checked in
	 * checkCredenceService; while true, the IBScan library is not loaded and device enumeration
	 * returns the existing list unchanged.
	 */
	private boolean mCredenceDevice = false;

	// ===========================================================
	// Private static fields
	// ===========================================================

	private static int LEDsStatus;
	/**
	 * Lazily created singleton behind moduleOf; LEDsStatus above is static too, so LED masks are
	 * shared by all captures.
	 */
	private static NDMIntegratedBiometrics instance;

	// ===========================================================
	// Private fields
	// ===========================================================

	private IBScan ibScanLib = null;
	/**
	 * Guards two things: the hand-off from the asynchronous open callback in init, and the
	 * check-and-set of isCapturing at the start of captureFScanner.
	 */
	private Object lock = new Object();

	private PendingIntent permissionIntent = null;
	/**
	 * Registered only for the duration of requestPermission; on the permission broadcast it wakes
	 * the thread blocked on permissionIntent so it can re-check whether the grant happened.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (permissionIntent) {
					permissionIntent.notifyAll();
				}
			}
		}
	};

	// ===========================================================
	// Constructors and initializing
	// ===========================================================

	private NDMIntegratedBiometrics() {

	}

	// ===========================================================
	// Private static methods
	// ===========================================================

	private static int mapLEDs(NFPosition fingerPosition, boolean red) {
		// ORs the red or green bit for one finger into the shared static LEDsStatus and returns
		// the whole mask, not just the new bit, so bits from earlier calls are kept until a caller
		// resets the field. For example, red RIGHT_INDEX_FINGER (0x2000) followed by red
		// LEFT_INDEX_FINGER (0x800000) returns 0x802000. Multi-finger and unknown positions hit
		// the default and leave the mask unchanged.
		switch (fingerPosition) {
		case RIGHT_THUMB:
			if (red) {
				LEDsStatus |= 0x80000;
			} else {
				LEDsStatus |= 0x40000;
			}
			break;
		case RIGHT_INDEX_FINGER:
			if (red) {
				LEDsStatus |= 0x2000;
			} else {
				LEDsStatus |= 0x1000;
			}
			break;
		case RIGHT_MIDDLE_FINGER:
			if (red) {
				LEDsStatus |= 0x40000000;
			} else {
				LEDsStatus |= 0x4000;
			}
			break;
		case RIGHT_RING_FINGER:
			if (red) {
				LEDsStatus |= 0x200;
			} else {
				LEDsStatus |= 0x100;
			}
			break;
		case RIGHT_LITTLE_FINGER:
			if (red) {
				LEDsStatus |= 0x800;
			} else {
				LEDsStatus |= 0x400;
			}
			break;
		case LEFT_THUMB:
			if (red) {
				LEDsStatus |= 0x20000;
			} else {
				LEDsStatus |= 0x10000;
			}
			break;
		case LEFT_INDEX_FINGER:
			if (red) {
				LEDsStatus |= 0x800000;
			} else {
				LEDsStatus |= 0x400000;
			}
			break;
		case LEFT_MIDDLE_FINGER:
			if (red) {
				LEDsStatus |= 0x200000;
			} else {
				LEDsStatus |= 0x100000;
			}
			break;
		case LEFT_RING_FINGER:
			if (red) {
				LEDsStatus |= 0x8000000;
			} else {
				LEDsStatus |= 0x4000000;
			}
			break;
		case LEFT_LITTLE_FINGER:
			if (red) {
				LEDsStatus |= 0x2000000;
			} else {
				LEDsStatus |= 0x1000000;
			}
			break;
		default:
			break;
		}

		return LEDsStatus;
	}

	/**
	 * True exactly for the ten single-finger positions that mapLEDs assigns bits to; the capture
	 * loop uses it to skip multi-finger or unknown positions.
	 */
	private static boolean existsLED(NFPosition position) {
		switch (position) {
		case RIGHT_THUMB:
		case RIGHT_INDEX_FINGER:
		case RIGHT_MIDDLE_FINGER:
		case RIGHT_RING_FINGER:
		case RIGHT_LITTLE_FINGER:
		case LEFT_THUMB:
		case LEFT_INDEX_FINGER:
		case LEFT_MIDDLE_FINGER:
		case LEFT_RING_FINGER:
		case LEFT_LITTLE_FINGER:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Converts an IBScan error into a Java throwable chosen by category (unsupported, bad
	 * argument, memory, I/O, state, timeout, or an ExternalException wrapping the original). It
	 * records that throwable through NError.setLast and passes the result to NResult.check. The
	 * message always comes from getErrorMessage, so categories and messages are kept in two
	 * separate switches.
	 */
	private static void check(IBScanException e) {
		Throwable exception = null;
		String errMsg = getErrorMessage(e.getType());

		switch (e.getType()) {
		case DEVICE_NOT_SUPPORTED_FEATURE:
		case DEVICE_NEED_UPDATE_FIRMWARE:
		case NOT_SUPPORTED:
			exception = new UnsupportedOperationException(errMsg);
			break;
		case INVALID_PARAM_VALUE:
		case INVALID_ACCESS_POINTER:
		case CHANNEL_IO_INVALID_HANDLE:
		case CHANNEL_IO_WRONG_PIPE_INDEX:
			exception = new IllegalArgumentException(errMsg);
			break;
		case MEM_ALLOC:
			exception = new OutOfMemoryError(errMsg);
			break;
		case FILE_OPEN:
		case FILE_READ:
		case RESOURCE_LOCKED:
		case CHANNEL_IO_CAMERA_WRONG:
		case CHANNEL_IO_COMMAND_FAILED:
		case CHANNEL_IO_FRAME_MISSING:
		case CHANNEL_IO_READ_FAILED:
		case CHANNEL_IO_WRITE_FAILED:
		case CHANNEL_IO_SLEEP_STATUS:
		case CHANNEL_IO_READ_TIMEOUT:
		case CHANNEL_IO_WRITE_TIMEOUT:
		case CHANNEL_IO_UNEXPECTED_FAILED:
		case DEVICE_IO:
			exception = new IOException(errMsg);
			break;
		case ALREADY_INITIALIZED:
		case DEVICE_NOT_INITIALIZED:
		case DEVICE_INVALID_STATE:
		case CAPTURE_INVALID_MODE:
		case CAPTURE_STILL_RUNNING:
		case CAPTURE_NOT_RUNNING:
			exception = new IllegalStateException(errMsg);
			break;
		case CAPTURE_TIMEOUT:
			exception = new TimeoutException(errMsg);
			break;
		case THREAD_CREATE:
		case COMMAND_FAILED:
		case DEVICE_NOT_FOUND:
		case DEVICE_NOT_MATCHED:
		case DEVICE_ACTIVE:
		case DEVICE_BUSY:
		case INVALID_LICENSE:
		case USB20_REQUIRED:
		case CAPTURE_ALGORITHM:
		case CAPTURE_COMMAND_FAILED:
		case CAPTURE_ROLLING:
		case CAPTURE_ROLLING_TIMEOUT:
		case CAPTURE_STOP:
		case ROLLING_NOT_RUNNING:
		case BGET_IMAGE:
		case DEVICE_ENABLED_POWER_SAVE_MODE:
		case DEVICE_NOT_ACCESSIBLE:
		case EMPTY_IBSM_RESULT_IMAGE:
		case MISSING_RESOURCE:
		case NBIS_NFIQ_FAILED:
		case OUTDATED_FIRMWARE:
			exception = new ExternalException(-90, 0, errMsg, e);
			break;
		default:
			break;
		}

		NResult.check(NError.setLast(exception));
	}

	/**
	 * Types with no case here, such as CHANNEL_IO_INVALID_HANDLE or NBIS_NFIQ_FAILED, get the
	 * generic default message even though check still maps them to a specific exception class.
	 */
	private static String getErrorMessage(IBScanException.Type type) {
		String result;
		switch (type) {
		case INVALID_PARAM_VALUE:
			result = "Invalid parameter value";
			break;
		case INVALID_ACCESS_POINTER:
			result = "Invalid access pointer address";
			break;
		case CHANNEL_IO_WRONG_PIPE_INDEX:
			result = "I/O handle state is invalid";
			break;
		case MEM_ALLOC:
			result = "Insufficient memory";
			break;
		case NOT_SUPPORTED:
			result = "Requested functionality isn't supported";
			break;
		case DEVICE_NOT_SUPPORTED_FEATURE:
			result = "No hardware support for requested function";
			break;
		case DEVICE_NEED_UPDATE_FIRMWARE:
			result = "Need to update firmware";
			break;
		case FILE_OPEN:
			result = "File open failed";
			break;
		case FILE_READ:
			result = "File read failed";
			break;
		case RESOURCE_LOCKED:
			result = "Failure due to a locked resource";
			break;
		case CHANNEL_IO_COMMAND_FAILED:
			result = "Command execution failed";
			break;
		case CHANNEL_IO_READ_FAILED:
			result = "Input communication failed";
			break;
		case CHANNEL_IO_WRITE_FAILED:
			result = "Output communication failed";
			break;
		case CHANNEL_IO_READ_TIMEOUT:
			result = "Input command execution timed out, but device communication is alive";
			break;
		case CHANNEL_IO_WRITE_TIMEOUT:
			result = "Output command execution timed out, but device communication is alive";
			break;
		case CHANNEL_IO_UNEXPECTED_FAILED:
			result = "Unexpected communication failed";
			break;
		case DEVICE_IO:
			result = "Device communication failed";
			break;
		case ALREADY_INITIALIZED:
			result = "Already initialized";
			break;
		case DEVICE_NOT_INITIALIZED:
			result = "Device needs to be initialized";
			break;
		case DEVICE_INVALID_STATE:
			result = "Device state is invalid";
			break;
		case CAPTURE_INVALID_MODE:
			result = "Capture mode is not valid or not supported";
			break;
		case CAPTURE_STILL_RUNNING:
			result = "A capture is still running";
			break;
		case CAPTURE_NOT_RUNNING:
			result = "A capture is not running";
			break;
		case CAPTURE_TIMEOUT:
			result = "Timeout during capturing";
			break;
		case THREAD_CREATE:
			result = "Thread creation failed";
			break;
		case COMMAND_FAILED:
			result = "Generic command execution failed";
			break;
		case DEVICE_NOT_FOUND:
			result = "No device is detected/active";
			break;
		case DEVICE_NOT_MATCHED:
			result = "No matching device is detected";
			break;
		case DEVICE_ACTIVE:
			result = "Initialization failed because in use by another thread/process";
			break;
		case DEVICE_BUSY:
			result = "Another thread is currently using device functions";
			break;
		case INVALID_LICENSE:
			result = "The license is invalid or does not match to the device";
			break;
		case USB20_REQUIRED:
			result = "Device is connected to an USB full speed port but high speed is required";
			break;
		case CAPTURE_ALGORITHM:
			result = "Generic algorithm processing failure";
			break;
		case CAPTURE_COMMAND_FAILED:
			result = "Image acquisition failed";
			break;
		case CAPTURE_ROLLING:
			result = "Image processing failure at rolled finger print processing";
			break;
		case CAPTURE_ROLLING_TIMEOUT:
			result = "No roll start detected within a defined timeout period";
			break;
		case CAPTURE_STOP:
			result = "Stop capture failed";
			break;
		case DEVICE_ENABLED_POWER_SAVE_MODE:
			result = "Device is enabled the power save mode";
			break;
		case MISSING_RESOURCE:
			result = "Failure due to a missing resource (e.g. DLL file)";
			break;
		default:
			result = "Unknown IBScanUltimate API error occured";
			break;
		}
		return result;
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private static boolean isUIThread() {
		// Identifies the main thread by comparing it with the main Looper's thread;
		// requestPermission uses this to avoid blocking the UI thread while waiting.
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}

	/**
	 * The model comes from the description chosen by product id at construction, so an unlisted
	 * product id reports the UNKNOWN entry's model.
	 */
	private String getDeviceModelInternal(NDMIntegratedBiometricsDevice device) {
		String model = null;

		model = device.deviceDescription.getModel();

		return model;
	}

	/**
	 * Asks Android for USB permission if the device lacks it, then returns whatever hasPermission
	 * reports afterwards. Off the UI thread, it waits on permissionIntent until usbReceiver's
	 * notifyAll arrives. On the UI thread it does not wait, so the result is the state right after
	 * the request. The receiver is unregistered in finally even if the request throws.
	 */
	private boolean requestPermission(final NDMIntegratedBiometricsDevice device) {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

		NCore.getContext().registerReceiver(usbReceiver, filter);
		UsbManager usbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		try {

			if (!usbManager.hasPermission(device.usbDevice)) {
				// The request is issued while holding the monitor, so the receiver's notifyAll
				// cannot run before this thread reaches wait().
				synchronized (permissionIntent) {
					usbManager.requestPermission(device.usbDevice, this.permissionIntent);
					if (!isUIThread()) {
						try {
							permissionIntent.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
					}
				}

			}

			return usbManager.hasPermission(device.usbDevice);

		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	/**
	 * Opens the first IBScan device (index 0) once per capture session and stores the opened
	 * handle in the device object. A temporary scan listener delivers the open result; the calling
	 * thread waits on lock until openDone is set, then rethrows any reported error. The listener
	 * is removed in finally so later opens cannot reach this call's arrays.
	 */
	private void init(final NDMIntegratedBiometricsDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}

		if (!device.initialized) {
			try {

				// One-element arrays let the anonymous listener hand the error and completion flag
				// back to this method's frame.
				final IBScanException[] openError = new IBScanException[1];
				final boolean[] openDone = new boolean[1];
				ibScanLib.setScanListener(new IBScanListener() {

					@Override
					public void scanDeviceAttached(int deviceIndex) {

					}

					@Override
					public void scanDeviceDetached(int deviceIndex) {

					}

					@Override
					public void scanDeviceCountChanged(int deviceCount) {

					}

					@Override
					public void scanDeviceInitProgress(int deviceIndex, int progressValue) {

					}

					@Override
					public void scanDeviceOpenComplete(int deviceIndex, IBScanDevice openedDevice, IBScanException e) {
						device.ibScanDevice = openedDevice;
						synchronized (lock) {
							openError[0] = e;
							openDone[0] = true;
							lock.notifyAll();
						}
					}

					@Override
					public void scanDevicePermissionGranted(int deviceIndex, boolean isGranted) {

					}

				});

				// Permission must be granted before the open call, since the library needs USB
				// access to the device.
				if (!requestPermission(device)) {
					throw new IllegalStateException("Permissions were not granted");
				}

				ibScanLib.openDeviceAsync(0);

				synchronized (lock) {
					try {
						// Waiting in a loop on openDone handles spurious wake-ups and the case
						// where the callback has already finished before this thread starts
						// waiting.
						while (!openDone[0]) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (openError[0] != null) {
						throw openError[0];
					}
				}

				device.initialized = true;

			} catch (IBScanException e) {
				check(e);
			} finally {
				ibScanLib.setScanListener(null);
			}
		}
	}

	/**
	 * Cancels only when a capture is running and pParam identifies the same capture, by reference
	 * or equals. Setting cancelCapturing makes the polling loop in captureFScanner stop the scan.
	 * Then this method blocks on captureEvent, which the capture holds for its whole run, so it
	 * returns only after the capture has ended; clearing the flag afterwards leaves the device
	 * ready for the next capture.
	 */
	private void cancel(final NDMIntegratedBiometricsDevice device, Pointer pParam) {
		if (isCapturing && (pParam == device.pCaptureParam || (pParam != null && pParam.equals(device.pCaptureParam)))) {
			device.cancelCapturing = true;
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Closes the open scanner, resets status and image, and always clears initialized and the
	 * module-wide isCapturing in finally, so the next capture reopens the device and is allowed to
	 * start even if close throws.
	 */
	private void finishCapture(NDMIntegratedBiometricsDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		try {
			if (device.ibScanDevice != null) {
				// The listener is detached before closing, so no callback writes into this device
				// object after the capture has ended.
				device.ibScanDevice.setScanDeviceListener(null);
				device.ibScanDevice.close();
			}
			device.status = NBiometricStatus.OBJECT_NOT_FOUND;
			device.image = null;
		} catch (IBScanException e) {
			check(e);
		} finally {
			device.initialized = false;
			isCapturing = false;
		}

	}

	// ===========================================================
	// Get/Set methods
	// ===========================================================

	public static synchronized NModule moduleOf() {
		// Synchronized on the class, so concurrent first calls create only one module instance.
		if (instance == null) {
			instance = new NDMIntegratedBiometrics();
		}

		return instance.getModule();
	}

	/**
	 * Releasing a device cancels its current capture, using the capture's own parameter so the
	 * identity check in cancel matches.
	 */
	@Override
	protected void free(NDMDevice device) {
		if (device == null) {
			throw new NullPointerException("value");
		}
		NDMIntegratedBiometricsDevice integratedBiometricsDevice = (NDMIntegratedBiometricsDevice) device;

		cancel(integratedBiometricsDevice, integratedBiometricsDevice.pCaptureParam);
	}

	// ===========================================================
	// Inner classes and interfaces
	// ===========================================================

	private enum IBScanDeviceDescription implements NEnum {
		/**
		 * Describes each known product id with a model name and its capability tables; the enum
		 * value is the product id, which the lookup map is keyed by.
		 */
		UNKNOWN(PID_UNKNOWN, "Unknown"),
		CURVE(PID_CURVE, "Curve"),
		WATSON(PID_WATSON, "Watson"),
		WATSON_REV1(PID_WATSON_REV1, "Watson"),
		SHERLOCK(PID_SHERLOCK, "Sherlock"),
		WATSON_MINI(PID_WATSON_MINI, "Watson Mini"),
		COLOMBO(PID_COLUMBO, "Colombo"),
		HOLMES(PID_HOLMES, "Holmes"),
		KOJAK(PID_KOJAK, "Kojak");

		private int productId;
		private String model;

		private static final Map<Integer, IBScanDeviceDescription> lookup;

		static {
			lookup = NTypes.getEnumMap(IBScanDeviceDescription.class);
		}

		/**
		 * Any exception from the lookup yields UNKNOWN, so constructing a device never fails on an
		 * unlisted product id.
		 */
		public static IBScanDeviceDescription get(int productId) {
			try {
				return NTypes.getEnum(productId, lookup);
			} catch (Exception e) {
				return UNKNOWN;
			}
		}

		IBScanDeviceDescription(int productId, String model) {
			this.productId = productId;
			this.model = model;
		}

		@Override
		public int getValue() {
			return productId;
		}

		/**
		 * Positions the framework may request for this product. Only PID_KOJAK lists multi-finger
		 * slap positions up to four fingers. PID_SHERLOCK, PID_WATSON_MINI, PID_WATSON and
		 * PID_WATSON_REV1 add two fingers, and the others allow only UNKNOWN. A new array is
		 * returned on each call.
		 */
		private NFPosition[] getSupportedPositions() {
			switch (this.productId) {
			case PID_KOJAK:
				return new NFPosition[] { NFPosition.UNKNOWN, NFPosition.UNKNOWN_TWO_FINGERS, NFPosition.PLAIN_THUMBS,
						NFPosition.RIGHT_INDEX_MIDDLE_FINGERS, NFPosition.RIGHT_MIDDLE_RING_FINGERS,
						NFPosition.RIGHT_RING_LITTLE_FINGERS, NFPosition.LEFT_INDEX_MIDDLE_FINGERS,
						NFPosition.LEFT_MIDDLE_RING_FINGERS, NFPosition.LEFT_RING_LITTLE_FINGERS,
						NFPosition.RIGHT_INDEX_LEFT_INDEX_FINGERS, NFPosition.UNKNOWN_THREE_FINGERS,
						NFPosition.UNKNOWN_FOUR_FINGERS, NFPosition.RIGHT_INDEX_MIDDLE_RING_FINGERS,
						NFPosition.RIGHT_MIDDLE_RING_LITTLE_FINGERS, NFPosition.LEFT_INDEX_MIDDLE_RING_FINGERS,
						NFPosition.LEFT_MIDDLE_RING_LITTLE_FINGERS, NFPosition.PLAIN_LEFT_FOUR_FINGERS,
						NFPosition.PLAIN_RIGHT_FOUR_FINGERS };
			case PID_SHERLOCK:
			case PID_WATSON_MINI:
				return new NFPosition[] { NFPosition.UNKNOWN, NFPosition.UNKNOWN_TWO_FINGERS };
			case PID_CURVE:
				return new NFPosition[] { NFPosition.UNKNOWN };
			case PID_WATSON:
			case PID_WATSON_REV1:
				return new NFPosition[] { NFPosition.UNKNOWN, NFPosition.UNKNOWN_TWO_FINGERS };
			case PID_COLUMBO:
			case PID_HOLMES:
				return new NFPosition[] { NFPosition.UNKNOWN };
			default:
				return new NFPosition[] { NFPosition.UNKNOWN };
			}
		}

		/**
		 * PID_SHERLOCK, PID_WATSON_MINI, PID_WATSON, PID_WATSON_REV1 and PID_KOJAK add rolled live
		 * scans; all other ids, including unknown ones, report plain only.
		 */
		private NFImpressionType[] getSupportedImpressionTypes() {

			switch (this.productId) {
			case PID_CURVE:
				return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
			case PID_SHERLOCK:
			case PID_WATSON_MINI:
			case PID_WATSON:
			case PID_WATSON_REV1:
				return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN, NFImpressionType.LIVE_SCAN_ROLLED };
			case PID_COLUMBO:
			case PID_HOLMES:
				return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
			case PID_KOJAK:
				return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN, NFImpressionType.LIVE_SCAN_ROLLED };
			default:
				return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
			}
		}

		/**
		 * @return the model
		 */
		public String getModel() {
			return model;
		}
	}

	/**
	 * Per-USB-device state shared between the framework thread running a capture, the IBScan
	 * listener callbacks and cancel. ibScanDevice, status and cancelCapturing are volatile because
	 * callbacks and cancel write them while the polling loop reads them. captureEvent is held for
	 * the whole capture, initialized tracks whether init has opened the scanner, fpToScan is the
	 * finger count expected by the quality callback, and pCaptureParam identifies the capture for
	 * cancel.
	 */
	private final class NDMIntegratedBiometricsDevice extends NDMDevice {

		// ===========================================================
		// Private final fields
		// ===========================================================

		private final int deviceId;
		private final int vendorId;
		private final int productId;

		// ===========================================================
		// Private fields
		// ===========================================================

		private IBScanDeviceDescription deviceDescription;
		private UsbDevice usbDevice;
		private volatile IBScanDevice ibScanDevice;
		private volatile NBiometricStatus status = NBiometricStatus.NONE;
		private Object captureEvent;
		private boolean initialized;
		private int fpToScan;
		private NImage image = null;

		private volatile boolean cancelCapturing;
		private Pointer pCaptureParam;

		// ===========================================================
		// Constructors and initializing
		// ===========================================================

		NDMIntegratedBiometricsDevice(UsbDevice usbDevice) {
			// Id, vendor and product are read once from the UsbDevice; deviceId is what
			// updateDeviceListInternal matches on to reuse this object across rescans.
			this.usbDevice = usbDevice;
			this.deviceId = usbDevice.getDeviceId();
			this.vendorId = usbDevice.getVendorId();
			this.productId = usbDevice.getProductId();
			this.deviceDescription = IBScanDeviceDescription.get(productId);
			this.captureEvent = new Object();
		}
	}

	// ===========================================================
	// Methods for/from Naming convention interface
	// ===========================================================

	@Override
	protected void plugInternal(String addonPath) {
		// The context is needed for the permission intent, the USB and activity services and the
		// IBScan instance, so a missing one stops plugging immediately.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}

		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}

		// Created here, before any capture, because requestPermission both sends this intent and
		// synchronizes on it.
		permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);

		mCredenceDevice = checkCredenceService(NCore.getContext());

		// When the checked service is running, no IBScan instance is created and no device scan
		// runs.
		if (!mCredenceDevice) {
			ibScanLib = IBScan.getInstance(NCore.getContext());
			updateDeviceList();
		}
	}

	/**
	 * Scans the running-service list for a process named exactly by credenceServiceName, stopping
	 * at the first match; an empty list gives false.
	 */
	private boolean checkCredenceService(Context context) {
		boolean isCredenceServiceRunning = false;
		String credenceServiceName = "com.zalrafen.service";
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (credenceServiceName.equals(runningServiceInfo.process)) {
				isCredenceServiceRunning = true;
				break;
			}
		}

		return isCredenceServiceRunning;
	}

	/**
	 * Does nothing if the library was never loaded, for example when plugInternal took the service
	 * branch; otherwise it drops the intent and detaches the library's context and listener before
	 * releasing it.
	 */
	@Override
	protected void unplugInternal() {
		if (ibScanLib != null) {

			permissionIntent = null;
			ibScanLib.setContext(null);
			ibScanLib.setScanListener(null);
			ibScanLib = null;

		}
	}

	@Override
	protected String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	@Override
	protected int getComponentVersionMajor() {
		return COMPONENT_VERSION_MAJOR;
	}

	@Override
	protected int getComponentVersionMinor() {
		return COMPONENT_VERSION_MINOR;
	}

	@Override
	protected int getModuleVersionBuild() {
		return MODULE_VERSION_BUILD;
	}

	@Override
	protected int getModuleVersionRevision() {
		return MODULE_VERSION_REVISION;
	}

	@Override
	protected String getPluginComponentCategory() {
		return PLUGIN_COMPONENT_CATEGORY;
	}

	@Override
	protected String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	// ===========================================================
	// Methods for/from Naming convention interface
	// ===========================================================

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		// While a capture is running, or in the service mode, the current list is returned
		// unchanged so device objects in use are not replaced. Otherwise each USB device that
		// IBScan accepts is included. An existing wrapper with the same deviceId is reused so
		// handles stay stable, and a new wrapper is created otherwise. Devices no longer attached
		// are simply not in the returned list.
		List<NDMDevice> detectedDevices = new ArrayList<NDMDevice>();
		if (isCapturing || mCredenceDevice) {
			detectedDevices = getDevices();
		} else {

			UsbManager mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (!IBScan.isScanDevice(device)) {
					continue;
				}

				boolean exists = false;

				for (NDMDevice dev : getDevices()) {
					if (dev instanceof NDMIntegratedBiometricsDevice) {
						if (((NDMIntegratedBiometricsDevice) dev).deviceId == device.getDeviceId()) {
							exists = true;
							detectedDevices.add(dev);
							break;
						}
					}
				}

				if (!exists) {
					detectedDevices.add(new NDMIntegratedBiometricsDevice(device));
				}
			}
		}

		return detectedDevices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	/**
	 * Combines the make constant, the model and the USB device id, so two identical scanners still
	 * get distinct ids; device id 1002 ends the string with "#1002".
	 */
	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMIntegratedBiometricsDevice device = NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class);
		return String.format("%s %s #%d", NDM_INTEGRATED_BIOMETRICS_MAKE, getDeviceModelInternal(device), device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMIntegratedBiometricsDevice device = NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class);
		return String.format("%s %s", NDM_INTEGRATED_BIOMETRICS_MAKE, getDeviceModelInternal(device));
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_INTEGRATED_BIOMETRICS_MAKE;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		NDMIntegratedBiometricsDevice device = NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class);
		return getDeviceModelInternal(device);
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class).vendorId;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class).productId;
	}

	/**
	 * Delegates to cancel, which ignores the request unless pParam matches the capture running on
	 * this device.
	 */
	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMIntegratedBiometricsDevice device = NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class).deviceDescription.getSupportedImpressionTypes();
	}

	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class).deviceDescription.getSupportedPositions();
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, final NObject captureInfo, NFImpressionType impressionType,
			NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeout, NFAttributes[] valuesUsed,
			final NImage[] highResolutionImage, int returnImageResolution, final NDMInterfaceV1.FScannerPreview preview,
			final Pointer pParam) {

		// Runs one automatic capture and returns its final status, putting the image into
		// highResolutionImage[0] on OK and null otherwise.
		final NDMIntegratedBiometricsDevice device = NDMDevice.fromHandle(pDevice, NDMIntegratedBiometricsDevice.class);
		NBiometricStatus status = NBiometricStatus.OBJECT_NOT_FOUND;
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		// isCapturing is module-wide, so this check-and-set under lock allows only one capture at
		// a time across all devices of this module.
		synchronized (lock) {
			if (isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}

		// Holding captureEvent for the whole capture is what lets cancel wait until this capture
		// has finished.
		synchronized (device.captureEvent) {
			try {
				isCapturing = true;
				device.pCaptureParam = pParam;
				init(device);
				captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", true);

				// The number of finger parts left after removing missing positions chooses the
				// scan type and fpToScan. For example, a two-finger position with none missing
				// gives 2, FLAT_TWO_FINGERS. Only a single finger can be rolled, and counts other
				// than 1 to 4 are rejected.
				int availablePositionCount = position.getAvailableParts(arMissingPositions).length;
				final IBScanDevice.ImageType imageType;

				if (availablePositionCount == 1) {
					device.fpToScan = 1;
					if (impressionType.isRolled()) {
						imageType = IBScanDevice.ImageType.ROLL_SINGLE_FINGER;
					} else {
						imageType = IBScanDevice.ImageType.FLAT_SINGLE_FINGER;
					}
				} else if (availablePositionCount == 2) {
					device.fpToScan = 2;
					imageType = IBScanDevice.ImageType.FLAT_TWO_FINGERS;
				} else if (availablePositionCount == 3) {
					device.fpToScan = 3;
					imageType = IBScanDevice.ImageType.FLAT_THREE_FINGERS;
				} else if (availablePositionCount == 4) {
					device.fpToScan = 4;
					imageType = IBScanDevice.ImageType.FLAT_FOUR_FINGERS;
				} else {
					throw new UnsupportedOperationException();
				}

				device.ibScanDevice.setProperty(IBScanDevice.PropertyId.ENABLE_POWER_SAVE_MODE, "TRUE");

				// Callbacks run on the library's thread and communicate only through device.status
				// and device.image, which the polling loop below reads.
				device.ibScanDevice.setScanDeviceListener(new IBScanDeviceListener() {

					@Override
					public void devicePlatenStateChanged(IBScanDevice scanDevice, final IBScanDevice.PlatenState platenState) {

					}

					@Override
					public void deviceImagePreviewAvailable(IBScanDevice scanDevice, IBScanDevice.ImageData imagePreview) {
						// Image frames are wrapped as 8-bit grayscale with a row stride equal to
						// the width, so any other format is refused before interpreting the
						// buffer.
						if (imagePreview.format != IBScanDevice.ImageFormat.GRAY) {
							throw new IllegalArgumentException("Only grayscale image format is supported");
						}
						NImage image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, imagePreview.width, imagePreview.height, 0,
								imagePreview.width, ByteBuffer.wrap(imagePreview.buffer));
						image.setHorzResolution((float) imagePreview.resolutionX);
						image.setVertResolution((float) imagePreview.resolutionY);
						image.flipVertically();
						// The framework's preview callback returns the new status. The first frame
						// it judges OK is kept as a fallback image, unless a result image has
						// already arrived.
						device.status = preview.preview(device, captureInfo, image, device.status, pParam);
						if ((device.image == null) && (device.status == NBiometricStatus.OK)) {
							device.image = image;
						}

					}

					@Override
					public void deviceImageResultAvailable(IBScanDevice scanDevice, IBScanDevice.ImageData imageBuffer,
							final IBScanDevice.ImageType imageType, IBScanDevice.ImageData[] splitImageArray) {
						if (imageBuffer.format != IBScanDevice.ImageFormat.GRAY) {
							throw new IllegalArgumentException("Only grayscale image format is supported");
						}
						NImage image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, imageBuffer.width, imageBuffer.height, 0,
								imageBuffer.width, ByteBuffer.wrap(imageBuffer.buffer));
						image.setHorzResolution((float) imageBuffer.resolutionX);
						image.setVertResolution((float) imageBuffer.resolutionY);
						image.flipVertically();
						// The final result image replaces any preview frame and sets status OK,
						// which the polling loop treats as final.
						device.image = image;
						device.status = NBiometricStatus.OK;
					}

					@Override
					public void deviceImageResultExtendedAvailable(IBScanDevice scanDevice, IBScanException exception,
							IBScanDevice.ImageData imageBuffer, final IBScanDevice.ImageType imageType, int detectedFingerCount,
							IBScanDevice.ImageData[] splitImageArray, IBScanDevice.SegmentPosition[] segPosArray) {
					}

					@Override
					public void deviceWarningReceived(IBScanDevice scanDevice, IBScanException exception) {

					}

					@Override
					public void deviceCommunicationBroken(IBScanDevice scanDevice) {

					}

					@Override
					public void deviceFingerCountChanged(IBScanDevice scanDevice,
							final IBScanDevice.FingerCountState fingerState) {
						// Maps the scanner's finger-count state to a status, with FINGER_COUNT_OK
						// becoming NONE. An OK status already set by a result image is never
						// overwritten.
						NBiometricStatus status = NBiometricStatus.OBJECT_NOT_FOUND;

						switch (fingerState) {
						case NON_FINGER: {
							status = NBiometricStatus.OBJECT_NOT_FOUND;
							break;
						}
						case TOO_FEW_FINGERS: {
							status = NBiometricStatus.TOO_FEW_OBJECTS;
							break;
						}
						case TOO_MANY_FINGERS: {
							status = NBiometricStatus.TOO_MANY_OBJECTS;
							break;
						}
						case FINGER_COUNT_OK: {
							status = NBiometricStatus.NONE;
							break;
						}
						default:
							break;
						}
						if (device.status != NBiometricStatus.OK) {
							device.status = status;
						}
					}

					@Override
					public void deviceFingerQualityChanged(IBScanDevice scanDevice,
							IBScanDevice.FingerQualityState[] fingerQualityArray) {
						// Derives a status from per-finger quality states. Slots reported as
						// FINGER_NOT_PRESENT are subtracted from the array length to get the
						// fingers present, and that count is compared with fpToScan before quality
						// is considered. For example, four states with two not present and
						// fpToScan 2 gives 2 present; any POOR or FAIR among them yields
						// BAD_OBJECT, otherwise NONE.
						NBiometricStatus status = NBiometricStatus.OBJECT_NOT_FOUND;

						int tooFew = 0;
						int detectedCount = 0;
						int badCount = 0;

						detectedCount = fingerQualityArray.length;

						for (IBScanDevice.FingerQualityState state : fingerQualityArray) {
							switch (state) {
							case FINGER_NOT_PRESENT: {
								tooFew++;
								break;
							}
							case POOR:
							case FAIR: {
								badCount++;
								break;
							}
							default:
								break;
							}
						}

						if (detectedCount - tooFew > device.fpToScan) {
							status = NBiometricStatus.TOO_MANY_OBJECTS;
						} else if (detectedCount - tooFew < device.fpToScan) {
							status = NBiometricStatus.TOO_FEW_OBJECTS;
						} else if (badCount > 0) {
							status = NBiometricStatus.BAD_OBJECT;
						} else {
							status = NBiometricStatus.NONE;
						}
						if (device.status != NBiometricStatus.OK) {
							device.status = status;
						}
					}

					@Override
					public void deviceAcquisitionBegun(IBScanDevice scanDevice, IBScanDevice.ImageType imageType) {

					}

					@Override
					public void deviceAcquisitionCompleted(IBScanDevice scanDevice, IBScanDevice.ImageType imageType) {

					}

					@Override
					public void devicePressedKeyButtons(IBScanDevice scanDevice, int pressedKeyButtons) {

					}

				});

				// The status is reset before polling so any value left from an earlier capture
				// cannot end the loop at once.
				device.status = NBiometricStatus.OBJECT_NOT_FOUND;
				while (true) {
					// On cancellation, the scan is stopped only on the first pass that sees the
					// flag; the CANCELED status then ends the loop at the isFinal check.
					if (device.cancelCapturing) {
						if (device.status != NBiometricStatus.CANCELED) {
							device.ibScanDevice.cancelCaptureImage();
						}
						device.status = NBiometricStatus.CANCELED;
					} else {
						// Whenever no scan is active and no OK result has arrived yet, a new scan
						// is started, so a scan the library ends without a result is restarted on
						// the next poll.
						if (!device.ibScanDevice.isCaptureActive()) {
							if (device.status != NBiometricStatus.OK) {
								device.ibScanDevice.beginCaptureImage(imageType,
										IBScanDevice.ImageResolution.RESOLUTION_500, 3);
							}
						}

						// Kojak has per-finger LEDs: red while capturing, green once the status is final
						if (getBiometricDeviceProductId(pDevice) == PID_KOJAK) {
							if (!impressionType.isRolled()) {

								// The mask is rebuilt on every poll. Each present finger in
								// valuesUsed gets its red bit while the status is not final and
								// its green bit once it is. Fingers whose status is OBJECT_MISSING
								// stay unlit.
								LEDsStatus = 0;

								for (int i = 0; i < valuesUsed.length; i++) {
									NFAttributes attribute = valuesUsed[i];
									NFPosition fingerPosition = attribute.getPosition();
									NBiometricStatus fingerStatus = attribute.getStatus();

									if (existsLED(fingerPosition) && fingerStatus != NBiometricStatus.OBJECT_MISSING) {
										if (device.status.isFinal()) {
											LEDsStatus |= mapLEDs(fingerPosition, false);
										} else {
											LEDsStatus |= mapLEDs(fingerPosition, true);
										}
									}
								}

								device.ibScanDevice.setLEDs(LEDsStatus);

							} else {
								// Rolled captures on this product send the fixed value 16 instead
								// of a per-finger mask.
								device.ibScanDevice.setLEDs(16L);
							}
						}
					}

					if (device.status.isFinal()) {
						break;
					} else {
						try {
							// A 50 ms pause between polls; an interrupt only shortens the pause
							// and does not end the capture.
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
				}

			} catch (IBScanException e) {
				check(e);
			} finally {
				// This runs even after an exception, so the caller always gets the latest status,
				// and the image slot is filled or cleared to match it.
				status = device.status;
				if (status != NBiometricStatus.OK) {
					device.image = null;
				} else {
					// The reference is taken while device.image still holds the image, because
					// finishCapture clears that field straight after.
					NObject.ref(device.image.getHandle());
				}
				highResolutionImage[0] = device.image;
				finishCapture(device);
			}

			return status;
		}
	}
}
