/*
 * Provides a fingerprint-scanner module that finds supported USB scanners and captures plain
 * live-scan images through the JSGFPLib native library. plugInternal loads the native libraries,
 * creates the USB-permission PendingIntent and lists devices. updateDeviceListInternal then builds
 * the device list from UsbManager, reusing existing device objects. captureFScanner runs init,
 * which creates the shared sgfplib, obtains USB permission and caches image geometry. It then
 * opens the device, polls GetImage into a preview callback until the status is final, and ends
 * with finishCapture. The isCapturing flag is module-wide, so only one capture runs at a time
 * across all devices, and nonzero native result codes are turned into Java exceptions by check.
 */
package com.pelnenor.devices.fscanners.valdator;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;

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
import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Class represents module, which provides support for devices powered by ValdaTor SDK
 *
 */
public final class NDMValdaTor extends NDMModuleV1Impl {

	private static final String TAG = NDMValdaTor.class.getSimpleName();

	private static final String MODULE_NAME = "NdmValdaTor";

	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_NAME = "ValdaTor";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";

	private static final String NDM_VALDATOR_MAKE = "ValdaTor";
	/**
	 * The same action string is used for the PendingIntent broadcast and the receiver's
	 * IntentFilter, so usbReceiver reacts only to answers to this module's permission requests.
	 */
	private static final String ACTION_USB_PERMISSION = NDMValdaTor.class.getName() + ".USB_PERMISSION";

	/**
	 * Keeps the USB identity read at construction, plus image geometry that init fills in;
	 * initialized records that init has run for this device.
	 */
	private final class NDMValdaTorDevice extends NDMDevice {

		private final UsbDevice device;
		private final int deviceId;
		private final int vendorId;
		private final int productId;
		private int imageWidth;
		private int imageHeight;
		private float imageResolution;
		private boolean initialized;
		private Pointer pCaptureParam;
		/**
		 * Monitor held by captureFScanner for the whole capture; cancel acquires it to wait for
		 * the capture to end.
		 */
		private Object captureEvent;
		/**
		 * Volatile because cancel sets it on another thread while the capture loop reads it each
		 * pass.
		 */
		private volatile boolean cancelCapturing;

		NDMValdaTorDevice(UsbDevice device) {
			this.device = device;
			deviceId = device.getDeviceId();
			vendorId = device.getVendorId();
			productId = device.getProductId();
			captureEvent = new Object();
		}
	}

	/**
	 * True only for the listed vendor/product pairs; updateDeviceListInternal uses it to filter
	 * UsbManager's devices.
	 */
	private static boolean isDeviceSupported(int vendorId, int productId) {
		return (vendorId == 0x1162 && productId == 0x2000) || (vendorId == 0x1162 && productId == 0x1000) ||
			(vendorId == 0x1162 && productId == 0x2201) || (vendorId == 0x1162 && productId == 0x2200) ||
			(vendorId == 0x1162 && productId == 0x2201);
	}

	/**
	 * Module-wide rather than per device: while set, a second capture is rejected and device-list
	 * updates return the current list unchanged.
	 */
	private volatile boolean isCapturing = false;

	/**
	 * Zero means success; any other code is recorded by setError and the returned value is passed
	 * to NResult.check.
	 */
	private static void check(long result) {
		if (result != 0) {
			NResult.check(setError(result));
		}
	}

	/**
	 * Picks a Java exception type per native code, for example 54 gives TimeoutException("Function
	 * timeout"). Codes without a branch, such as 53, 55 or 57, become ExternalException carrying
	 * the raw code cast to int.
	 */
	private static int setError(long result) {
		String message = getErrorMessage(result);
		Throwable error;
		if (result == 1 ||
			result == 2 ||
			result == 52 ||
			result == 60 ||
			result == 51 ||
			result == 56) {
			error = new Exception(message);
		} else if (result == 3) {
			error = new IllegalArgumentException(message);
		} else if (result == 59) {
			error = new IllegalStateException(message);
		} else if (result == 58) {
			error = new IOException(message);
		} else if (result == 5 ||
			result == 6 ||
			result == 7) {
			error = new FileNotFoundException(message);
		} else if (result == 4 || result == 61) {
			error = new UnsupportedOperationException(message);
		} else if (result == 54) {
			error = new TimeoutException(message);
		} else {
			error = new ExternalException((int)result, getErrorMessage(result));
		}
		return NError.setLast(error);
	}

	/**
	 * Codes that have no branch get the generic unknown-error text.
	 */
	private static String getErrorMessage(long result) {
		String message;
		if (result == 1) {
			message = "Creation of device failed";
		} else if (result == 2) {
			message = "Function failed";
		} else if (result == 3) {
			message = "An invalid parameter has been used";
		} else if (result == 4) {
			message = "Parameter or function not used";
		} else if (result == 5) {
			message = "Dll load failed";
		} else if (result == 6) {
			message = "Device driver loading failed";
		} else if (result == 7) {
			message = "Algorithm DLL loading failed";
		} else if (result == 51) {
			message = "Cannot find driver sys file";
		} else if (result == 52) {
			message = "Chip initialization failed";
		} else if (result == 53) {
			message = "Line dropped";
		} else if (result == 54) {
			message = "Function timeout";
		} else if (result == 55) {
			message = "Device not found";
		} else if (result == 56) {
			message = "Driver file load failed";
		} else if (result == 57) {
			message = "Wrong image";
		} else if (result == 58) {
			message = "Lack of USB bandwidth";
		} else if (result == 59) {
			message = "Device is already opened";
		} else if (result == 60) {
			message = "Failed to get serial number";
		} else if (result == 61) {
			message = "Unsupported device";
		} else if (result == 201) {
			message = "Device JNI library loading failed";
		} else {
			message = "Unknown ValdaTor API error occured";
		}
		return message;
	}

	/**
	 * requestPermission uses this so that it never blocks the main thread while the user answers
	 * the permission dialog.
	 */
	private static boolean isUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	private static NDMValdaTor instance;
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMValdaTor();
		}
		return instance.getModule();
	}

	/**
	 * Minimum API level that plugInternal accepts.
	 */
	private static int ANDROID_VERSION_CODES_KITKAT = 19;

	private NDMValdaTor() {
	}

	/**
	 * Shared by every device. It is created in init, and free closes it and sets it to null.
	 */
	private JSGFPLib sgfplib = null;
	/**
	 * Created in plugInternal and cleared in unplugInternal. It also serves as the monitor for the
	 * permissionAnswered handshake, so requestPermission needs the module plugged.
	 */
	private PendingIntent permissionIntent = null;
	private boolean permissionAnswered = false;

	private String getDeviceModelInternal(NDMValdaTorDevice device) {
		String model;
		if (device.vendorId == 0x1162 && device.productId == 0x2000) {
			model = "Hamster IV SDU04P";
		} else if (device.vendorId == 0x1162 && device.productId == 0x1000) {
			model = "Hamster Plus SDU03P";
		} else if (device.vendorId == 0x1162 && device.productId == 0x2200) {
			model = "Hamster Plus Duo";
		} else if (device.vendorId == 0x1162 && device.productId == 0x2201) {
			model = "Hamster Plus HUPx";
		} else {
			model = "Unknown";
		}
		return model;
	}

	/**
	 * Registers the receiver only for the duration of the call. If permission is missing, it
	 * requests it and, off the UI thread, waits until the receiver reports an answer. The result
	 * is re-read from UsbManager, so a denial, an interrupt or a UI-thread call that does not wait
	 * yields false.
	 */
	private boolean requestPermission() {
		NCore.getContext().registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
		try {
			UsbDevice device = sgfplib.GetUsbDevice();
			if (!sgfplib.GetUsbManager().hasPermission(device)) {
				// Reset before the request so that an answer from an earlier request cannot end
				// this wait.
				synchronized (permissionIntent) {
					permissionAnswered = false;
				}
				sgfplib.GetUsbManager().requestPermission(device, permissionIntent);
				if (!isUIThread()) { // Do not block in UI thread whilst waiting user for interaction.
					synchronized (permissionIntent) {
						try {
							// The loop also covers an answer that arrives before wait is reached,
							// since the flag is then already set and wait is skipped.
							while (!permissionAnswered) {
								permissionIntent.wait();
							}
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
					}
				}
			}
			return sgfplib.GetUsbManager().hasPermission(device);
		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	/**
	 * Any answer, whether grant or deny, ends the wait; the actual decision is read back by
	 * hasPermission.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (permissionIntent) {
					permissionAnswered = true;
					permissionIntent.notifyAll();
				}
			}
		}
	};

	/**
	 * Runs once per device, and again after free has released sgfplib. sgfplib is shared by the
	 * module and is replaced on each such init.
	 */
	private void init(NDMValdaTorDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		// A device that is already initialized is redone only after free has nulled sgfplib; any
		// existing library is closed before being replaced.
		if (!device.initialized || sgfplib == null) {
			if (sgfplib != null) {
				sgfplib.Close();
			}
			sgfplib = new JSGFPLib((UsbManager)NCore.getContext().getSystemService(Context.USB_SERVICE));
			long result = sgfplib.Init(255L);
			check(result);
			// Permission must be granted before GetDeviceInfo is called; without it init throws
			// and the capture fails.
			if (!requestPermission()) {
				throw new IllegalStateException("Permissions were not granted");
			}
			SGDeviceInfoParam deviceInfoParam = new SGDeviceInfoParam();
			check(sgfplib.GetDeviceInfo(deviceInfoParam));
			// Cached here because captureFScanner sizes its pixel buffer and image from these
			// values.
			device.imageWidth = deviceInfoParam.imageWidth;
			device.imageHeight = deviceInfoParam.imageHeight;
			device.imageResolution = deviceInfoParam.imageDPI;

			device.initialized = true;
		}
	}

	private void cancel(NDMValdaTorDevice device, Pointer pParam) {
		// Acts only for a running capture whose parameter matches; identical pointers, including
		// both null, or equal pointers count as a match.
		if (isCapturing && (pParam == device.pCaptureParam || (pParam != null && pParam.equals(device.pCaptureParam)))) {
			device.cancelCapturing = true;
			// The capture holds captureEvent for its whole loop, so this blocks until the loop has
			// seen the flag and finished. The flag is then reset so the next capture does not
			// start cancelled.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Closes only the device opened by OpenDevice and keeps sgfplib for reuse; clearing
	 * isCapturing lets the next capture and device-list updates proceed.
	 */
	private void finishCapture(NDMValdaTorDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		if (sgfplib != null) {
			sgfplib.CloseDevice();
		}
		isCapturing = false;
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NDMValdaTorDevice device = (NDMValdaTorDevice)value;
		// Waits for any capture on this device to end before the shared library is closed under
		// it.
		cancel(device, device.pCaptureParam);
		if (sgfplib != null) {
			sgfplib.Close();
			sgfplib = null;
		}
	}

	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < ANDROID_VERSION_CODES_KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API " + ANDROID_VERSION_CODES_KITKAT);
		}
		// On the two matched manufacturers it returns before loading libraries or creating
		// permissionIntent, so no devices are listed.
		String manufancturer = Build.MANUFACTURER.toLowerCase();
		if ("saral".equals(manufancturer) || "pelnofen".equals(manufancturer)) {
			Log.d(TAG, "Module is not loaded on Saral and Pelnofen devices. Pelnofen scanner module is used insted.");
			return;
		}

		// The native libraries must be loaded before JSGFPLib is used in init.
		System.loadLibrary("jnisgfdetect");
		System.loadLibrary("jnisgfdetectfdu06");
		System.loadLibrary("jnisgfdu03");
		System.loadLibrary("jnisgfdu04");
		System.loadLibrary("jnisgfdu05");
		System.loadLibrary("jnisgfdu06");
		System.loadLibrary("jnisgfplib");
		System.loadLibrary("jnisgnfiqlib");
		System.loadLibrary("jnisgwsqlib");
		System.loadLibrary("sgfpamx");
		permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		permissionIntent = null;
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

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		if (isCapturing) {
			devices = getDevices();
		} else {
			UsbManager mUsbManager = (UsbManager)NCore.getContext().getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice usbDevice = deviceIterator.next();
				if (isDeviceSupported(usbDevice.getVendorId(), usbDevice.getProductId())) {
					boolean found = false;
					for (NDMDevice ndmDevice : getDevices()) {
						if (ndmDevice instanceof NDMValdaTorDevice) {
							if (((NDMValdaTorDevice)ndmDevice).deviceId == usbDevice.getDeviceId()) {
								found = true;
								devices.add(ndmDevice);
								break;
							}
						}
					}
					if (!found) {
						NDMValdaTorDevice newDevice = new NDMValdaTorDevice(usbDevice);
						devices.add(newDevice);
					}
				}
			}
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		// For example, "ValdaTor Hamster IV SDU04P #1002" for USB device id 1002.
		return String.format("%s %s #%d", NDM_VALDATOR_MAKE, getDeviceModelInternal(device), device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		return String.format("%s %s", NDM_VALDATOR_MAKE, getDeviceModelInternal(device));
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_VALDATOR_MAKE;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		return getDeviceModelInternal(device);
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		return device.vendorId;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		return device.productId;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType,
		NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds,
		NFAttributes[] attributes, NImage[] arImages, int imageCount, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {

		NDMValdaTorDevice device = NDMDevice.fromHandle(pDevice, NDMValdaTorDevice.class);
		NImage tmpImage = null;
		NBiometricStatus status = NBiometricStatus.NONE;
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		// Test-and-set under the module lock, so of two concurrent calls the second throws.
		synchronized (this) {
			if (isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}
		// Held for the whole capture; cancel relies on this to wait for the loop to finish.
		synchronized(device.captureEvent) {
			try {
				isCapturing = true;
				device.pCaptureParam = pParam;
				// May block waiting for the user's permission answer when called off the UI
				// thread.
				init(device);

				int imageSize = 0;
				check(sgfplib.OpenDevice(0));
				// One byte per GRAYSCALE_8U pixel, so the stride equals the width; for example, a
				// 300x400 image needs 120000 bytes.
				imageSize = device.imageWidth * device.imageHeight;
				byte[] data = new byte[imageSize];
				// Until the first frame arrives, the preview sees an all-white image.
				Arrays.fill(data, (byte)0xFF);
				tmpImage = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, device.imageWidth, device.imageHeight, device.imageWidth, NBuffer.fromArray(data));
				tmpImage.setHorzResolution(device.imageResolution);
				tmpImage.setVertResolution(device.imageResolution);
				while (true) {
					// Checked once per pass, so a cancel takes effect after at most one GetImage
					// call and one 50 ms sleep.
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
						break;
					}
					// 0 gives OK and 57 gives OBJECT_NOT_FOUND. Any other code throws through
					// check, which ends the loop and runs the finally block.
					long getImageResult = sgfplib.GetImage(data);
					if (getImageResult == 0) {
						status = NBiometricStatus.OK;
					} else if (getImageResult == 57) {
						// Wrong image: no finger on the scanner yet
						status = NBiometricStatus.OBJECT_NOT_FOUND;
					} else {
						check(getImageResult);
					}
					// The preview callback may replace the status. A non-final result sleeps 50 ms
					// and polls again, while a final result ends the loop.
					status = preview.preview(device, captureInfo, tmpImage, status, pParam);
					if (!status.isFinal()) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							// Ignore
						}
					} else {
						break;
					}
				}
			} finally {
				// Runs on exceptions too. Only an OK capture hands back the image, with an extra
				// reference taken; in every other case arImages[0] is set to null.
				if (status != NBiometricStatus.OK) {
					tmpImage = null;
				} else {
					NObject.ref(tmpImage.getHandle());
				}
				arImages[0] = tmpImage;
				// Always closes the device and clears isCapturing, even when init or OpenDevice
				// threw.
				finishCapture(device);
			}
		}
		return status;
	}
}
