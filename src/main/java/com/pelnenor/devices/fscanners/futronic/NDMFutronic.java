/*
 * Connects USB fingerprint scanners that UsbDeviceDataExchangeImpl recognises to the module
 * framework. plugInternal loads the native scanner libraries and builds the shared USB host and
 * Scanner objects. updateDeviceListInternal wraps each matching attached device in an
 * NDMFutronicDevice, and the Pointer-based callbacks look those wrappers up by handle.
 * captureFScanner opens the device, polls frames into an 8-bit grayscale image until the preview
 * callback returns a final status, then closes it. One option bit field, mOptionsFlag, is shared
 * by all devices and applied at each capture, and each device's captureEvent monitor orders
 * capture against cancel.
 */
package com.pelnenor.devices.fscanners.futronic;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.futronictech.Scanner;
import com.futronictech.UsbDeviceDataExchangeImpl;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class NDMFutronic extends NDMModuleV1Impl {

	private static final String TAG = NDMFutronic.class.getSimpleName();

	private static final boolean DEBUG = false;

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	private static final String MODULE_NAME = "NdmFutronic";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String NDM_FUTRONIC_MAKE = "Futronic";

	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "Futronic";

	/**
	 * Lazily created singleton, guarded by the class lock in moduleOf.
	 */
	private static NDMFutronic instance;

	/**
	 * Shared by every device: opened at the start of each capture and closed again in
	 * finishCapture, so only one device at a time can use it.
	 */
	private UsbDeviceDataExchangeImpl ftrUsbHost;
	private Scanner scannerApi;
	/**
	 * Option bits passed to SetOptions at each capture; bit value 1 is toggled by the
	 * spoof-detection setter, and plugInternal sets the default.
	 */
	private int mOptionsFlag = 0;

	/**
	 * Synchronized so concurrent first calls create a single instance; later calls return the same
	 * instance's module.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMFutronic();
		}
		return instance.getModule();
	}

	private NDMFutronic() {
	}

	/**
	 * Per-USB-device wrapper holding identity, fixed resolution and the capture flags that cancel
	 * and capture share across threads.
	 */
	private final class NDMFutronicDevice extends NDMDevice {

		private final UsbDevice device;
		private final int deviceId;
		private final float vertResolution;
		private final float horzResolution;
		private final int productId;
		private final int vendorId;

		/**
		 * Volatile so a cancel running on another thread sees the capture state and the request
		 * without taking the monitor.
		 */
		private volatile boolean isCapturing;
		private volatile boolean cancelCapturing;
		/**
		 * Monitor held by captureFScanner for the whole capture; cancel synchronizes on it to wait
		 * until that capture has ended.
		 */
		private Object captureEvent;
		/**
		 * Caller parameter of the running capture, compared in cancel so only a matching request
		 * stops it.
		 */
		private Pointer pCaptureParam;

		NDMFutronicDevice(UsbDevice device) {
			super();
			this.device = device;
			this.deviceId = device.getDeviceId();
			// Resolution is fixed at 500 on both axes rather than read from the device, and is
			// stamped onto every captured image.
			this.vertResolution = 500.f;
			this.horzResolution = 500.f;
			this.productId = device.getProductId();
			this.vendorId = device.getVendorId();
			this.captureEvent = new Object();
		}

		/**
		 * Combines the same three ids that equals compares, as
		 * 31*(31*(31+deviceId)+productId)+vendorId, so equal devices hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + deviceId;
			result = prime * result + productId;
			result = prime * result + vendorId;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			NDMFutronicDevice other = (NDMFutronicDevice) obj;
			if (deviceId != other.deviceId)
				return false;
			if (productId != other.productId)
				return false;
			if (vendorId != other.vendorId)
				return false;
			return true;
		}
	}

	/**
	 * Turns a false result from the scanner library into the library's last error code, recorded
	 * through setError and passed to NResult.check.
	 */
	private void check(boolean succeeded) {
		if (!succeeded) {
			NResult.check(setError(scannerApi.GetErrorCode()));
		}
	}

	/**
	 * Builds a throwable for the code and records it with NError.setLast, returning that call's
	 * result; the two codes treated as unsupported become UnsupportedOperationException, all
	 * others ExternalException carrying the code.
	 */
	private int setError(int error) {
		Throwable th;
		// unsupported feature by device or by firmware
		if (error == 536870916 || error == 536870917) {
			th = new UnsupportedOperationException(getErrorMessage(error));
		} else {
			th = new ExternalException(error, getErrorMessage(error));
		}
		return NError.setLast(th);
	}

	/**
	 * Codes not listed fall through to a formatted message that includes the numeric code.
	 */
	private String getErrorMessage(int error) {
		String reason;

		if (error == 0) {
			reason = "OK";
		} else if (error == 4306) {
			reason = "There is no fingerprint on the device";
		} else if (error == 536870913) {
			reason = "There is no stable fingerprint image on the device";
		} else if (error == 536870914) {
			reason = "Fake finger was detected";
		} else if (error == 536870916) {
			reason = "The device does not support the requested feature";
		} else if (error == 536870917) {
			reason = "The device firmware does not support the requested feature";
		} else if (error == 536870918) {
			reason = "The specified authorization code is not correct";
		} else if (error == 19) {
			reason = "Write Protect";
		} else if (error == 536870929) {
			reason = "System libusb error";
		} else if (error == 21) {
			reason = "Not ready";
		} else if (error == 8) {
			reason = "Not enough memory";
		} else {
			reason = String.format("Unknown ftrScanAPI error occured: Error code is %d", error);
		}

		return reason;
	}

	/**
	 * Acts only while a capture runs and only for the same parameter, matched by identity or
	 * equals so that two null parameters also match. Setting the flag makes the capture loop
	 * report CANCELED; blocking on captureEvent then waits for that capture to release the
	 * monitor, and the flag is cleared so the next capture starts uncancelled.
	 */
	private void cancel(NDMFutronicDevice device, Pointer pParam) {
		if (device.isCapturing && (pParam == device.pCaptureParam || (pParam != null && pParam.equals(device.pCaptureParam)))) {
			device.cancelCapturing = true;
			// wait till capturing is finished
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Runs from captureFScanner's finally block, so both handles are closed even when capture
	 * throws.
	 */
	private void finishCapture(NDMFutronicDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		device.isCapturing = false;
		scannerApi.CloseDeviceUsbHost();
		ftrUsbHost.CloseDevice();
	}

	/**
	 * Each failed SetOptions call goes through check.
	 */
	private void setOptions(int flagMask, int flags) {
		check(scannerApi.SetOptions(flagMask, flags));
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NDMFutronicDevice device = (NDMFutronicDevice) value;
		cancel(device, device.pCaptureParam);
		scannerApi.CloseDeviceUsbHost();
	}

	@Override
	protected void plugInternal(String pluginPath) {
		// Checked first because both the USB host object and device enumeration need the Android
		// context.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API "
					+ Build.VERSION_CODES.KITKAT);
		}
		// On the two manufacturers named below the module returns early, leaving ftrUsbHost and
		// scannerApi null and no devices listed.
		final String manufancturer = Build.MANUFACTURER.toLowerCase();
		
		if ("saral".equals(manufancturer) || "pelnofen".equals(manufancturer)) {
			Log.d(TAG, "Module is not loaded on Saral and Pelnofen devices. Pelnofen scanner module is used insted.");
			return;
		}

		// first check for module permissions
		NCore.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// load android specific libraries
		System.loadLibrary("usb-1.0");
		// Loaded after usb-1.0 and before the JNI bridge, in the order given here.
		System.loadLibrary("ftrScanAPI");
		System.loadLibrary("ftrScanApiAndroidJni");

		// can not create Handler if Looper was not initialized
		if (Looper.myLooper() == null) Looper.prepare();
		// new Handler() binds to the current thread's Looper, which is why one is prepared just
		// above.
		ftrUsbHost = new UsbDeviceDataExchangeImpl(NCore.getContext(), new Handler());
		scannerApi = new Scanner();

		// default scan option control flags
		mOptionsFlag = 64;

		// Runs only after scannerApi, ftrUsbHost and the default flags are ready.
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// ftrUsbHost is nulled in finally even if Destroy throws, and any such failure is only
		// logged.
		scannerApi = null;
		try {
			if (ftrUsbHost != null) {
				ftrUsbHost.Destroy();
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			ftrUsbHost = null;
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

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		UsbManager mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		while (deviceIterator.hasNext()) {
			UsbDevice usbDevice = deviceIterator.next();
			boolean deviceFound = false;
			if (UsbDeviceDataExchangeImpl.IsFutronicDevice(usbDevice.getVendorId(), usbDevice.getProductId())) {
				for (NDMDevice ndmDevice : getDevices()) {
					if (ndmDevice instanceof NDMFutronicDevice && ((NDMFutronicDevice) ndmDevice).deviceId == usbDevice.getDeviceId()) {
						deviceFound = true;
						devices.add(ndmDevice);
						break;
					}
				}
				if (!deviceFound) {
					devices.add(new NDMFutronicDevice(usbDevice));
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
		final NDMFutronicDevice device = NDMDevice.fromHandle(pDevice, NDMFutronicDevice.class);
		// For example deviceId 1003 gives the make string followed by " #1003".
		return String.format("%s #%d", NDM_FUTRONIC_MAKE, device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		return NDM_FUTRONIC_MAKE;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_FUTRONIC_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMFutronicDevice device = NDMDevice.fromHandle(pDevice, NDMFutronicDevice.class);
		cancel(device, pParam);
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		NDMFutronicDevice device = NDMDevice.fromHandle(pDevice, NDMFutronicDevice.class);
		return device.vendorId;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		NDMFutronicDevice device = NDMDevice.fromHandle(pDevice, NDMFutronicDevice.class);
		return device.productId;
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
	public boolean isBiometricDeviceSpoofDetectionSupported(Pointer pDevice) {
		return true;
	}

	@Override
	public boolean getBiometricDeviceSpoofDetection(Pointer pDevice) {
		// bit 1 is the fake finger detection option
		return (mOptionsFlag & 1) == 1;
	}

	@Override
	public void setBiometricDeviceSpoofDetection(Pointer pDevice, boolean value, Pointer pParam) {
		if (value) {
			mOptionsFlag |= 1;
		} else {
			if ((mOptionsFlag & 1) == 1) {
				mOptionsFlag ^= 1;
			}
		}
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions,
			boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		NDMFutronicDevice device = NDMDevice.fromHandle(pDevice, NDMFutronicDevice.class);
		NImage image = null;
		NBiometricStatus status = NBiometricStatus.NONE;

		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		if (device.isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

		// Held until capture finishes so that cancel, which also synchronizes here, waits for the
		// device to be closed.
		synchronized (device.captureEvent) {
			try {
				device.isCapturing = true;
				device.pCaptureParam = pParam;
				check(ftrUsbHost.OpenDevice(0));
				check(scannerApi.OpenDeviceOnInterfaceUsbHost(ftrUsbHost));
				check(scannerApi.GetImageSize());
				int width = scannerApi.GetImageWidth();
				int height = scannerApi.GetImaegHeight();
				if (width <= 0 || height <= 0) {
					throw new IllegalArgumentException("Invalid scanner returned image size");
				}
				byte[] data = new byte[width * height];
				image = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, width, height, width, NBuffer.fromArray(data));
				image.setHorzResolution(device.horzResolution);
				image.setVertResolution(device.vertResolution);
				// The same value is passed as both mask and flags, so the current option bits are
				// applied at the start of every capture.
				setOptions(mOptionsFlag, mOptionsFlag);
				captureInfo.setProperty("Fingers.PerformDetection", true);

				// Each pass either reports CANCELED directly or reads a frame and lets the preview
				// callback return the status; the loop repeats until that status is final.
				do {
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						if (!scannerApi.IsFingerPresent()) {
							status = NBiometricStatus.OBJECT_NOT_FOUND;
							// With no finger the buffer is filled with 0xff, the brightest 8-bit
							// gray, so the preview shows an empty frame.
							Arrays.fill(data, (byte) 0xff);
						} else {
							if (scannerApi.GetFrame(data)) {
								status = NBiometricStatus.NONE;
							} else {
								int error = scannerApi.GetErrorCode();
								// no stable image or no finger on the device
								if (error == 536870913 || error == 4306) {
									status = NBiometricStatus.OBJECT_NOT_FOUND;
									Arrays.fill(data, (byte) 0xff);
								} else if (error == 536870914) {
									// fake finger detected
									status = NBiometricStatus.SPOOF_DETECTED;
								} else {
									NResult.check(setError(error));
								}
							}
						}
						status = preview.preview(device, captureInfo, image, status, pParam);
					}
				} while (!status.isFinal());
			} finally {
				// Runs on exceptions too: the image is handed out, with an extra reference taken
				// on its handle, only when the status is OK; otherwise images[0] is set to null
				// before the device is closed.
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				finishCapture(device);
			}

			return status;
		}
	}
}
