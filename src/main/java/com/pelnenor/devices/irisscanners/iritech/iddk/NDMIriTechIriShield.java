/*
 * Connects IDDK iris scanners attached over USB to the device-manager framework as one singleton
 * module. plugInternal sets up the permission PendingIntent and the IDDK API, then scans for
 * devices; updateDeviceListInternal wraps each scanned id in an inner device object that records
 * its supported eye positions. captureIrisScanner obtains USB permission, opens and starts the
 * camera, streams preview frames to a callback until the status is final, then copies the result
 * images out and tears everything down. Only one capture can run at a time, guarded by the
 * volatile isCapturing flag, and cancel coordinates with a running capture through the device's
 * cancelCapturing flag and its captureEvent lock.
 */
package com.pelnenor.devices.irisscanners.iritech.iddk;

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

import com.iritech.iddk.android.HIRICAMM;
import com.iritech.iddk.android.Iddk2000Apis;
import com.iritech.iddk.android.IddkCaptureMode;
import com.iritech.iddk.android.IddkCaptureOperationMode;
import com.iritech.iddk.android.IddkCaptureStatus;
import com.iritech.iddk.android.IddkEyeSubType;
import com.iritech.iddk.android.IddkImage;
import com.iritech.iddk.android.IddkImageFormat;
import com.iritech.iddk.android.IddkImageKind;
import com.iritech.iddk.android.IddkInteger;
import com.iritech.iddk.android.IddkQualityMode;
import com.iritech.iddk.android.IddkResult;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * Created only through moduleOf; the framework drives it through the overridden plug, device-list
 * and capture callbacks below.
 */
public final class NDMIriTechIriShield extends NDMModuleV1Impl {

	private static final String TAG = NDMIriTechIriShield.class.getSimpleName();

	private static final String MODULE_NAME = "NdmIriTechIriShield";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_COMPONENT_CATEGORY = "Iris Scanner";
	private static final String PLUGIN_NAME = "IriTech IriShield";

	/**
	 * The action name is built from the class name, and the same string is used for the
	 * PendingIntent and for the receiver's filter, so the broadcast the permission dialog sends
	 * comes back to usbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = NDMIriTechIriShield.class.getName() + ".USB_PERMISSION";

	private static final String NDM_IRI_TECH_MAKE = "IriTech";

	/**
	 * Fixed IDDK settings passed unchanged to startCapture and getResultImage;
	 * REQUIRED_NUMBER_OF_FRAMES is the frame-count argument of startCapture.
	 */
	private static final IddkCaptureMode CAPTURE_MODE = new IddkCaptureMode(2);
	private static final IddkQualityMode QUALITY_MODE = new IddkQualityMode(1);
	private static final int REQUIRED_NUMBER_OF_FRAMES = 3;
	private static final IddkCaptureOperationMode CAPTURE_OPERATION_MODE = new IddkCaptureOperationMode(1);
	private static final IddkImageKind IMAGE_KIND = new IddkImageKind(1);
	private static final IddkImageFormat IMAGE_FORMAT = new IddkImageFormat(2);

	/**
	 * Module-wide rather than per device, so a capture on one device blocks captures on every
	 * other device and freezes the device list. It is volatile because cancel and
	 * updateDeviceListInternal read it from other threads.
	 */
	private volatile boolean isCapturing = false;

	/**
	 * Assigned in plugInternal and cleared in unplugInternal; every device call in this class goes
	 * through it.
	 */
	private Iddk2000Apis iddkApi = null;

	private static NDMIriTechIriShield instance = null;

	/**
	 * Also serves as the monitor that requestPermission waits on and usbReceiver notifies.
	 */
	private PendingIntent permissionIntent = null;

	/**
	 * Matches on vendor id plus either of two product ids; requestPermission uses the first device
	 * in the USB list that matches.
	 */
	private static boolean isDeviceSupported(UsbDevice device) {
		return device.getVendorId() == 0x1F63 && (device.getProductId() == 0xF001 || device.getProductId() == 0xF005);
	}

	/**
	 * Zero means success and returns quietly; any other code is recorded by setError and the
	 * returned value is handed to NResult.check.
	 */
	private static void check(IddkResult iddkResult) {
		if (iddkResult.getValue() != 0) {
			NResult.check(setError(iddkResult));
		}
	}

	/**
	 * Groups IDDK codes by kind into Java throwables, for example code 9 becomes an IOException
	 * with the timeout message, and 4105 becomes a SecurityException. Codes not listed become an
	 * ExternalException that keeps the raw IDDK code. The throwable is stored through
	 * NError.setLast, and its result is what check passes on.
	 */
	private static int setError(IddkResult iddkResult) {
		int iddkErrorCode = iddkResult.getValue();
		String message = getErrorMessage(iddkResult);
		Throwable throwable;
		switch (iddkErrorCode) {
		case 23: // IDKE_DEVICE_UNRECOGNIZED
		case 16: // IDKE_DEVICE_FAILED_TO_AUTHENTICATE
		case 13: // IDKE_INVALID_MEMORY_AREA
		case 7: // IDKE_DEVICE_MAX_LIMIT_EXCEEDED
		case 2: // IDKE_DEVICE_NOT_FOUND
		case 19: // IDKE_THREAD_FAILED
		case 3: // IDKE_DEVICE_NOT_INITIALIZED
		case 18: // IDKE_INCOMPATIBLE_VERSION
		case 255: //	IDKE_ERROR
		case 4351: // unexpected device exception
		case 1: //	IDKE_DEVICE_FAILED_TO_DO
			throwable = new Exception(message);
			break;
		case 9: // IDKE_DEVICE_IO_TIMEOUT
		case 10: // IDKE_DEVICE_IO_INVALID_DATA
		case 6: // IDKE_DEVICE_IO_FAILED_TO_ACCESS
		case 21: // IDKE_CORRUPTED_IMAGE
		case 11: // IDKE_DEVICE_IO_IMAGE_FORMAT_NOT_SUPPORTED
		case 8: // IDKE_DEVICE_IO_FAILED
			throwable = new IOException(message);
			break;
		case 5: // IDKE_DEVICE_ALREADY_INITIALIZED
		case 4: // IDKE_DEVICE_UNINITIALIZED
			throwable = new IllegalStateException(message);
			break;
		case 12: // IDKE_OUT_OF_MEMORY
			throwable = new OutOfMemoryError(message);
			break;
		case 14: // IDKE_INVALID_HANDLE
		case 15: // IDKE_INVALID_PARAMETER
		case 17: // IDKE_INSUFFICIENT_BUFFER
		case 22: // IDKE_EYE_SUBTYPE_MISMATCH
			throwable = new IllegalArgumentException(message);
			break;
		case 20: // IDKE_COMMAND_NOT_SUPPORTED
			throwable = new UnsupportedOperationException(message);
			break;

		// PBIO errors
		case 4097: // PBIO_DEVICE_OUT_OF_MEM
		case 4098: // PBIO_DEVICE_NOT_ENOUGH_MEM
			throwable = new OutOfMemoryError(message);
			break;
		case 4099: // PBIO_DEVICE_INSUFFICIENT_BUFFER
			throwable = new IllegalArgumentException(message);
			break;
		case 4104: // PBIO_DEVICE_INVALID_FORMAT
		case 4101: // PBIO_DEVICE_PERIPHERAL_FAILED
			throwable = new IOException(message);
			break;
		case 4100: // PBIO_DEVICE_INVALID_LICENSE
			throwable = new Exception(message); // TODO: Is there better exception?
			break;
		case 4102: // PBIO_DEVICE_MODULE_NOT_FOUND
		case 4103: // PBIO_DEVICE_PROCESS_NOT_FOUND
			throwable = new Exception(message); // TODO: Is there better exception?
			break;
		case 4105: // PBIO_DEVICE_DISABLED_BY_ADMIN
		case 4106: // PBIO_DEVICE_LOCKED_BY_ADMIN
			throwable = new SecurityException(message);
			break;
		case 4107: // PBIO_DEVICE_BUSY
			throwable = new IllegalStateException(message);
			break;

		// CRYPTO errors
		case 8194: // CRYPTO_INIT_FAIL
			throwable = new Exception(message);
			break;
		case 8193: // cryptography function failure
		case 8195: // CRYPTO_PASS_NOT_MATCH
		case 8202: // CRYPTO_DECRYPTION_ERROR
		case 8203: // CRYPTO_KEYIMPORT_ERROR
		case 8201: // CRYPTO_ENCRYPTION_ERROR
		case 8204: // CRYPTO_KEYEXPORT_ERROR
		case 8205: // CRYPTO_KEYGENERATION_ERROR
		case 8206: // CRYPTO_HASHING_ERROR
		case 8207: // CRYPTO_SIGNING_ERROR
		case 8208: // CRYPTO_ADMIN_PRIVILEGE_REQUIRED
			throwable = new SecurityException(message);
			break;
		case 8196: // CRYPTO_WRONG_ARGUMENT_SIZE_ERROR
		case 8199: // CRYPTO_WRONG_KEY
		case 8197: // CRYPTO_WRONG_ARGUMENT_VALUE_ERROR
		case 8198: // CRYPTO_WRONG_SIGN_ALGORITHM
		case 8200: // CRYPTO_VERIFICATION_ERROR
			throwable = new IllegalArgumentException(message);
			break;

		// IIA errors
		case 12289: // IIA_IRISCAM_UNINITIALIZED
			throwable = new IllegalStateException(message);
			break;
		case 12290: // IIA_IRISCAM_FAILED
		case 12291: // IIA_IRISCAM_STARTSTOP_FAILED
			throwable = new Exception(message);
			break;
		case 12296: // IIA_LEFTIMG_UNQUALIFIED
		case 12295: // IIA_RIGHTIMG_UNQUALIFIED
		case 12294: // IIA_NO_QUALIFIED_IMG
		case 12297: // IIA_COMPRESSIONFAILED
		case 12293: // IIA_NO_IRIS_IMG
			throwable = new Exception(message);
			break;
		case 12292: // IIA_BASIC_ASSESSMENT_UNINITIALIZED
			throwable = new IllegalStateException(message); // TODO: Is there better exception?
			break;
		default:
			// The raw iddkErrorCode is kept here so unknown codes are not lost.
			throwable = new ExternalException(-90, iddkErrorCode, message, null);
			break;
		}
		return NError.setLast(throwable);
	}

	/**
	 * Covers the same codes as setError; any other value gets the generic fallback text, so the
	 * message is never empty.
	 */
	private static String getErrorMessage(IddkResult iddkResult) {
		String message = "";
		switch (iddkResult.getValue()) {
		case 255: // IDKE_ERROR
			message = "Unexpected error.";
			break;
		case 4351: // unexpected device exception
			message = "The device encounters an unexpected exception.";
			break;
		case 23: // IDKE_DEVICE_UNRECOGNIZED
			message = "Unrecognized device.";
			break;
		case 13: // IDKE_INVALID_MEMORY_AREA
			message = "A memory area is invalid or corrupted.";
			break;
		case 12: // IDKE_OUT_OF_MEMORY
			message = "The library cannot allocate memory.";
			break;
		case 11: // IDKE_DEVICE_IO_IMAGE_FORMAT_NOT_SUPPORTED
			message = "A specific image format is not supported.";
			break;
		case 10: // IDKE_DEVICE_IO_INVALID_DATA
			message = "The IO data received from device is invalid or different from the expected data. Maybe there is some data corruption or unsynchronization between the device and the host system.";
			break;
		case 9: // IDKE_DEVICE_IO_TIMEOUT
			message = "An IO takes longer than a pre-defined timeout value.";
			break;
		case 8: // IDKE_DEVICE_IO_FAILED
			message = "The device cannot be accessed or it fails to perform an IO operation.";
			break;
		case 7: // IDKE_DEVICE_MAX_LIMIT_EXCEEDED
			message = "A device cannot be opened since the specified number of open devices exceeds the maximum allowed limit.";
			break;
		case 6: // IDKE_DEVICE_IO_FAILED_TO_ACCESS
			message = "Device cannot be accessed. Maybe it is occupied by another process.";
			break;
		case 5: // IDKE_DEVICE_ALREADY_INITIALIZED
			message = "Device has already been open.";
			break;
		case 4: // IDKE_DEVICE_UNINITIALIZED
			message = "Device is not open.";
			break;
		case 3: // IDKE_DEVICE_NOT_INITIALIZED
			message = "The device cannot be opened or cannot be configured after successfully opened.";
			break;
		case 2: // IDKE_DEVICE_NOT_FOUND
			message = "No device can be found.";
			break;
		case 1: // IDKE_DEVICE_FAILED_TO_DO
			message = "The function failed.";
			break;
		case 19: // IDKE_THREAD_FAILED
			message = "The thread fails to be created.";
			break;
		case 18: // IDKE_INCOMPATIBLE_VERSION
			message = "There is an incompatible version.";
			break;
		case 17: // IDKE_INSUFFICIENT_BUFFER
			message = "The minimum required buffer needed for a specific function is not available.";
			break;
		case 16: // IDKE_DEVICE_FAILED_TO_AUTHENTICATE
			message = "The device fails to be authenticated.";
			break;
		case 15: // IDKE_INVALID_PARAMETER
			message = "Invalid parameters.";
			break;
		case 22: // IDKE_EYE_SUBTYPE_MISMATCH
			message = "The eye subtype is not correct.";
			break;
		case 21: // IDKE_CORRUPTED_IMAGE
			message = "The image is corrupted.";
			break;
		case 20: // IDKE_COMMAND_NOT_SUPPORTED
			message = "The specific command is unsupported.";
			break;
		case 14: // IDKE_INVALID_HANDLE
			message = "Invalid deviceHandle value.";
			break;

		// PBIO errors
		case 4097: // PBIO_DEVICE_OUT_OF_MEM
			message = "The device is out of memory.";
			break;
		case 4098: // PBIO_DEVICE_NOT_ENOUGH_MEM
			message = "The device does not have enough memory for the requested function.";
			break;
		case 4099: // PBIO_DEVICE_INSUFFICIENT_BUFFER
			message = "The minimum required buffer needed for the requested function is not available.";
			break;
		case 4100: // PBIO_DEVICE_INVALID_LICENSE
			message = "The license is invalid.";
			break;
		case 4101: // PBIO_DEVICE_PERIPHERAL_FAILED
			message = "The device cannot access its peripheral.";
			break;
		case 4102: // PBIO_DEVICE_MODULE_NOT_FOUND
			message = "The device cannot find a specific library module.";
			break;
		case 4103: // PBIO_DEVICE_PROCESS_NOT_FOUND
			message = "The device cannot find a specific process.";
			break;
		case 4104: // PBIO_DEVICE_INVALID_FORMAT
			message = "Invalid data format.";
			break;
		case 4105: // PBIO_DEVICE_DISABLED_BY_ADMIN
			message = "The function is disabled by an administrator.";
			break;
		case 4106: // PBIO_DEVICE_LOCKED_BY_ADMIN
			message = "The device is locked by an administrator. All functions except capture-related ones are enabled.";
			break;
		case 4107: // PBIO_DEVICE_BUSY
			message = "The device cannot perform the requested function because it is busy with capturing process. Some functions are allowed only when there is no capturing process going on.";
			break;

		// CRYPTO errors
		case 8193: // cryptography function failure
			message = "A specific cryptography function fails to be performed.";
			break;
		case 8194: // CRYPTO_INIT_FAIL
			message = "The security module fails to be initialized.";
			break;
		case 8195: // CRYPTO_PASS_NOT_MATCH
			message = "Cryptography password does not match.";
			break;
		case 8196: // CRYPTO_WRONG_ARGUMENT_SIZE_ERROR
			message = "Bad cryptography data length.";
			break;
		case 8197: // CRYPTO_WRONG_ARGUMENT_VALUE_ERROR
			message = "Bad cryptography data.";
			break;
		case 8198: // CRYPTO_WRONG_SIGN_ALGORITHM
			message = "Bad cryptography algorithm.";
			break;
		case 8199: // CRYPTO_WRONG_KEY
			message = "Bad cryptography key.";
			break;
		case 8200: // CRYPTO_VERIFICATION_ERROR
			message = "Bad signature.";
			break;
		case 8201: // CRYPTO_ENCRYPTION_ERROR
			message = "Encryption error.";
			break;
		case 8202: // CRYPTO_DECRYPTION_ERROR
			message = "Decryption error.";
			break;
		case 8203: // CRYPTO_KEYIMPORT_ERROR
			message = "Key import error.";
			break;
		case 8204: // CRYPTO_KEYEXPORT_ERROR
			message = "Key export error.";
			break;
		case 8205: // CRYPTO_KEYGENERATION_ERROR
			message = "Key generation error.";
			break;
		case 8206: // CRYPTO_HASHING_ERROR
			message = "Hashing error.";
			break;
		case 8207: // CRYPTO_SIGNING_ERROR
			message = "Signing error.";
			break;
		case 8208: // CRYPTO_ADMIN_PRIVILEGE_REQUIRED
			message = "The function requires Superuser's or Administrator's privileges.";
			break;

		// IIA errors
		case 12289: // IIA_IRISCAM_UNINITIALIZED
			message = "The camera has not been initialized yet.";
			break;
		case 12290: // IIA_IRISCAM_FAILED
			message = "The device cannot access to its iris camera(s).";
			break;
		case 12291: // IIA_IRISCAM_STARTSTOP_FAILED
			message = "The capture process fails to start/stop.";
			break;
		case 12292: // IIA_BASIC_ASSESSMENT_UNINITIALIZED
			message = "Quality Measurement module has not been initialized yet.";
			break;
		case 12293: // IIA_NO_IRIS_IMG
			message = "There is no iris frame available.";
			break;
		case 12294: // IIA_NO_QUALIFIED_IMG
			message = "No qualified frame found.";
			break;
		case 12295: // IIA_RIGHTIMG_UNQUALIFIED
			message = "The image for the right eye is unqualified.";
			break;
		case 12296: // IIA_LEFTIMG_UNQUALIFIED
			message = "The image for the left eye is unqualified.";
			break;
		case 12297: // IIA_COMPRESSIONFAILED
			message = "Image compression failed.";
			break;
		default:
			message = "Unknown IDDK error occured";
			break;
		}
		return message;
	}

	/**
	 * Compares the calling thread with the main looper's thread; requestPermission uses this to
	 * avoid blocking the main thread, which is the thread that delivers the permission broadcast
	 * to a receiver registered without a handler.
	 */
	private static boolean isUIThread() {
		Thread uiThread = Looper.getMainLooper().getThread();
		return uiThread == Thread.currentThread();
	}

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls still
	 * share one module.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMIriTechIriShield();
		}
		return instance.getModule();
	}

	/**
	 * Only wakes the threads waiting in requestPermission and ignores whether permission was
	 * granted; the waiter learns the outcome by asking UsbManager again.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (permissionIntent) {
					permissionIntent.notifyAll();
				}
			}
		}
	};

	/**
	 * Returns whether the app holds permission for the first supported USB device, asking the user
	 * if needed. On a worker thread it blocks until the permission broadcast arrives. On the UI
	 * thread it returns at once with the current state, which is false if permission has not yet
	 * been granted. The receiver is unregistered in finally, so it never stays registered, even
	 * when no device is found.
	 */
	private boolean requestPermission() {
		final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		NCore.getContext().registerReceiver(usbReceiver, filter);
		final UsbManager mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);

		try {
			final HashMap<String, UsbDevice> usbDevs = mUsbManager.getDeviceList();
			UsbDevice usbDevice = null;
			for (UsbDevice usbDev : usbDevs.values()) {
				if (isDeviceSupported(usbDev)) {
					usbDevice = usbDev;
					break;
				}
			}
			// The exception still passes through the finally block, so the receiver is
			// unregistered.
			if (usbDevice == null) {
				throw new IllegalStateException("No supported devices found.");
			}
			boolean hasPermission = mUsbManager.hasPermission(usbDevice);
			if (!hasPermission) {
				// The request is made while holding the monitor. The receiver needs the same lock
				// to notify, and wait releases it, so the notification cannot arrive before this
				// thread is waiting.
				synchronized (permissionIntent) {
					mUsbManager.requestPermission(usbDevice, permissionIntent);
					if (!isUIThread()) {
						try {
							permissionIntent.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
					}
				}
			}
			// The permission is queried again because the broadcast wakes this thread whether the
			// user allowed or denied access.
			return mUsbManager.hasPermission(usbDevice);
		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	/**
	 * Private so instances come only from moduleOf.
	 */
	private NDMIriTechIriShield() {
	}

	/**
	 * Per-device state. deviceId is the string that scanDevices reported, and deviceHandle is
	 * reused for every open and close. The capture and cancel code share captureEvent,
	 * cancelCapturing and pCaptureParam.
	 */
	private final class NDMIriTechIriShieldDevice extends NDMDevice {

		private final String deviceId;
		private final HIRICAMM deviceHandle;
		private final NEPosition[] supportedPositions;
		/**
		 * Lock held for the whole of a capture; cancel synchronizes on it to wait for the capture
		 * to finish.
		 */
		private Object captureEvent;
		/**
		 * Polled once per pass of the capture loop; cancel sets it and clears it again.
		 */
		private volatile boolean cancelCapturing;
		/**
		 * The pParam of the capture in progress; cancel acts only when its own argument matches
		 * this.
		 */
		private Pointer pCaptureParam;

		NDMIriTechIriShieldDevice(String deviceId) {
			this.deviceId = deviceId;
			this.deviceHandle = new HIRICAMM();
			IddkInteger isBinocular = new IddkInteger();
			// A binocular device offers LEFT, RIGHT and BOTH positions. Any other value leaves
			// only UNKNOWN. The handle is opened just for this query, as each capture opens it
			// again; a device that can't be opened offers only UNKNOWN.
			if (iddkApi.openDevice(deviceId, deviceHandle).intValue() == 0) {
				iddkApi.Iddk_IsBinocular(deviceHandle, isBinocular);
				iddkApi.closeDevice(deviceHandle);
			}

			if (isBinocular.getValue() == 1) {
				supportedPositions = new NEPosition[] {
					NEPosition.LEFT,
					NEPosition.RIGHT,
					NEPosition.BOTH
				};
			} else {
				supportedPositions = new NEPosition[] {
					NEPosition.UNKNOWN
				};
			}
			// Each device gets its own lock object, so waiting in cancel involves only that
			// device.
			captureEvent = new Object();
		}

	}

	/**
	 * Does nothing unless some capture is running and pParam is the same reference as the stored
	 * one or equal to it. It raises the flag, then blocks until the capture loop sees it and
	 * leaves its synchronized block. It then clears the flag so the next capture on this device
	 * does not start already canceled.
	 */
	private void cancel(final NDMIriTechIriShieldDevice device, final Pointer pParam) {
		if (isCapturing && (pParam == device.pCaptureParam || (pParam != null && pParam.equals(device.pCaptureParam)))) {
			device.cancelCapturing = true;
			// Waits until the running capture releases the lock
			synchronized(device.captureEvent) {
				// Reached only after the capture has released captureEvent, so the capture has
				// already seen the flag.
				device.cancelCapturing = false;
			};
		}
	}

	/**
	 * Clears the module-wide flag, which allows new captures and device-list updates again. A null
	 * device is rejected before the flag is touched.
	 */
	private void finishCapture(final NDMIriTechIriShieldDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		isCapturing = false;
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NDMIriTechIriShieldDevice d = (NDMIriTechIriShieldDevice) value;
		cancel(d, d.pCaptureParam);
	}

	@Override
	protected void plugInternal(final String jniPath) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
		iddkApi = Iddk2000Apis.getInstance(NCore.getContext());
		this.updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		permissionIntent = null;
		iddkApi = null;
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
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		final List<NDMDevice> devices = new ArrayList<NDMDevice>();
		if (isCapturing) { // Keep the current devices while capturing
			return getDevices();
		}

		final ArrayList<String> deviceDescs = new ArrayList<String>();
		final IddkResult ret = iddkApi.scanDevices(deviceDescs);
		if (ret.intValue() == 0) {
			// Check already added devices for ids
			for (String deviceDesc : deviceDescs) {
				boolean found = false;
				for (NDMDevice device : getDevices()) {
					if (device instanceof NDMIriTechIriShieldDevice) {
						final NDMIriTechIriShieldDevice irisDevice = (NDMIriTechIriShieldDevice) device;
						if (irisDevice.deviceId.equals(deviceDesc)) {
							found = true;
							devices.add(irisDevice);
							break;
						}
					}
				}
				if (!found) {
					devices.add(new NDMIriTechIriShieldDevice(deviceDesc));
				}
			}
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		// The result is the make prefix, a space and the IDDK id; for id X it is "IriTech X".
		// getDeviceDisplayName builds the same string.
		final NDMIriTechIriShieldDevice device = NDMDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		return String.format("%s %s", NDM_IRI_TECH_MAKE, device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		final NDMIriTechIriShieldDevice device = NDMDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		return String.format("%s %s", NDM_IRI_TECH_MAKE, device.deviceId);
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_IRI_TECH_MAKE;
	}

	@Override
	public void cancelBiometricDevice(final Pointer pDevice, final Pointer pParam) {
		final NDMIriTechIriShieldDevice device = NDMDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.IRIS);
	}

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		final NDMIriTechIriShieldDevice device = NDMDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		return device.supportedPositions;
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] arMissingPositions, final boolean automatic, final int timeoutMilliseconds, NEAttributes[] objects,
			NImage[] images, int imagesLength, IntByReference rImageCount, NDMInterfaceV1.IrisScannerPreview preview, Pointer pParam) {
		final NDMIriTechIriShieldDevice device = NDMDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		// The check and set happen under the module lock, so two concurrent calls cannot both
		// pass; the second one fails even when it targets another device.
		synchronized (this) {
			if (isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}

		// These flags record which setup steps succeeded, so the finally block undoes only those
		// steps. irisImages holds the preview wrappers.
		NBiometricStatus captureStatus = NBiometricStatus.NONE;
		NImage[] irisImages = null;
		boolean isDeviceOpen = false;
		boolean isCameraInitialized = false;
		boolean isCaptureStarted = false;

		synchronized(device.captureEvent) {
			try {
				isCapturing = true;
				// Stored so that cancelBiometricDevice and free can recognize this capture.
				device.pCaptureParam = pParam;

				if (requestPermission()) {
					// One available part selects a single-eye subtype, two parts select both eyes,
					// and any other count is unsupported. For example, if only RIGHT remains,
					// eyePos is 1.
					final NEPosition[] availablePositions = position.getAvailableParts(arMissingPositions);
					final int imagesCount = availablePositions.length;

					int eyePos = 0;
					if (imagesCount == 1) {
						switch (availablePositions[0]) {
						case RIGHT:
							eyePos = 1; // only right eye
							break;
						case LEFT:
							eyePos = 2; // only left eye
							break;
						case UNKNOWN:
						default:
							eyePos = 0; // 0-any, 1-only right, 2-only left, 3-both eyes
							break;
						}
					} else if (availablePositions.length == 2) {
						eyePos = 3;
						for (NEAttributes obj : objects) {
							switch (obj.getPosition()) {
							case LEFT:
								obj.setImageIndex(1);
								break;
							case RIGHT:
							case UNKNOWN:
								obj.setImageIndex(0);
							default:
								break;
							}
						}
					} else {
						throw new UnsupportedOperationException();
					}

					// The caller's images array must have exactly one slot per available part.
					if (imagesCount != imagesLength) {
						throw new IllegalArgumentException("Invalid length of images");
					}

					irisImages = new NImage[imagesCount];

					// Each flag is set only after its check passes, so a failure leaves the later
					// flags false, and finally skips steps that never ran.
					check(iddkApi.openDevice(device.deviceId, device.deviceHandle));
					isDeviceOpen = true;
					check(iddkApi.initCamera(device.deviceHandle, null, null));
					isCameraInitialized = true;

					check(iddkApi.startCapture(device.deviceHandle, CAPTURE_MODE, REQUIRED_NUMBER_OF_FRAMES, QUALITY_MODE, CAPTURE_OPERATION_MODE, new IddkEyeSubType(eyePos), true, null));
					isCaptureStarted = true;

					final IddkCaptureStatus hrStatus = new IddkCaptureStatus();
					final ArrayList<IddkImage> eyeImages = new ArrayList<IddkImage>();
					final IddkInteger maxEyeSubtypes = new IddkInteger();
					// Each pass either reports cancellation or pulls a stream frame. If
					// getStreamImage fails, getCaptureStatus refreshes hrStatus instead, and an
					// error from that call ends the capture.
					for (;;) {
						if (device.cancelCapturing) {
							captureStatus = NBiometricStatus.CANCELED;
						} else {
							final IddkResult ret = iddkApi.getStreamImage(device.deviceHandle, eyeImages, maxEyeSubtypes, hrStatus);
							if (ret.intValue() != 0) {
								check(iddkApi.getCaptureStatus(device.deviceHandle, hrStatus));
							}

							// Map the IDDK capture status to a biometric status
							switch (hrStatus.getValue()) {
							case 1:
								captureStatus = NBiometricStatus.OBJECT_NOT_FOUND;
								break;
							case 2:
								captureStatus = NBiometricStatus.NONE;
								break;
							case 3:
								captureStatus = NBiometricStatus.OK;
								break;
							case 5:
								captureStatus = NBiometricStatus.CANCELED;
								break;
							default:
								captureStatus = NBiometricStatus.BAD_OBJECT;
								break;
							}

							// The previous frame's wrappers are disposed before they are replaced.
							// Slots with no matching stream image become null; for example, with
							// two parts and one frame, irisImages[1] is null.
							if (eyeImages != null && maxEyeSubtypes.getValue() > 0) {
								for (NImage image : irisImages) {
									if (image != null) {
										image.dispose();
									}
								}
								for (int i = 0; i < imagesCount; i++) {
									if (i >= eyeImages.size()) {
										irisImages[i] = null;
										continue;
									}
									IddkImage eyeImage = eyeImages.get(i);
									// The image wraps the frame's byte array with a stride equal
									// to its width, which matches one byte per pixel for 8-bit
									// grayscale.
									irisImages[i] = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, eyeImage.getImageWidth(), eyeImage.getImageHeight(), eyeImage.getImageWidth(), NBuffer.fromArray(eyeImage.getImageData()));
								}
							}
							// The callback sees the current frames, and the status it returns
							// replaces the computed one, so it decides when the loop ends.
							captureStatus = preview.preview(device, captureInfo, irisImages, captureStatus, pParam);
						}
						if (captureStatus.isFinal()) {
							break;
						}
					}

					int resultImagesCount = 0;
					// Any other final status, CANCELED included, leaves the result count at 0.
					if (captureStatus == NBiometricStatus.OK) {
						final ArrayList<IddkImage> eyeImagesOutput = new ArrayList<IddkImage>();
						final IddkInteger maxEyeSubtypesOutput = new IddkInteger();
						final IddkResult ret = iddkApi.getResultImage(device.deviceHandle, IMAGE_KIND, IMAGE_FORMAT, (byte) 1, eyeImagesOutput, maxEyeSubtypesOutput);
						// Unqualified left or right eye image results are accepted
						if (ret.getValue() != 0 && ret.getValue() != 12296 && ret.getValue() != 12295) {
							NResult.check(setError(ret));
						}
						// If the device reports fewer eye subtypes than requested parts, the
						// capture fails instead of reading past the list.
						if (maxEyeSubtypesOutput.getValue() < imagesCount) {
							throw new IllegalArgumentException("Invalid eye subtype count");
						}
						for (int i = 0; i < imagesCount; i++) {
							IddkImage eyeImage = eyeImagesOutput.get(i);
							// Unlike the preview wrappers disposed in finally, these images are
							// handed to the caller, and each handle gets NObject.ref before it is
							// counted.
							images[i] = NImage.fromData(NPixelFormat.GRAYSCALE_8U, eyeImage.getImageWidth(), eyeImage.getImageHeight(), eyeImage.getImageWidth(), eyeImage.getImageWidth(), ByteBuffer.wrap(eyeImage.getImageData()));
							NObject.ref(images[i].getHandle());
							resultImagesCount++;
						}
					}
					// Set on every path that reaches here, including 0 when the status was not OK.
					rImageCount.setValue(resultImagesCount);
				} else {
					throw new IllegalStateException("Permissions were not granted");
				}
			} finally {
				// Teardown runs in the reverse order of setup: preview wrappers, then stopping the
				// capture, deinitializing the camera and closing the device. Each hardware step
				// runs only if its setup succeeded. finishCapture comes last, and captureEvent is
				// released after it, which wakes any waiting cancel.
				if (irisImages != null) {
					for (NImage image : irisImages) {
						if (image != null) {
							image.dispose();
						}
					}
				}
				if (isCaptureStarted) {
					iddkApi.stopCapture(device.deviceHandle);
				}
				if (isCameraInitialized) {
					iddkApi.deinitCamera(device.deviceHandle);
				}
				if (isDeviceOpen) {
					iddkApi.closeDevice(device.deviceHandle);
				}
				finishCapture(device);
			}
		}
		// May be the preview callback's status or CANCELED rather than the device's own status.
		return captureStatus;
	}
}
