/*
 * Exposes Ralsano USB fingerprint scanners to the device-manager framework through a single module
 * instance. Plugging in loads the native library, creates the vendor scanner API and builds the
 * device list from Android's UsbManager. Device handles from callers resolve to the inner device
 * class, which holds the USB identity and the capture state. A capture holds the device's lock and
 * loops between capturing and previewing until the status is final. Cancel and free set a flag and
 * then wait on that same lock, and each capture uses the shared API, so plugInternal must have run
 * first.
 */
package com.pelnenor.devices.fscanners.ralsano;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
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
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.ralsano.fp300u.RalsanoFP300UNDK;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Device module for Ralsano USB fingerprint scanners. It offers one device per attached USB device
 * that the vendor API recognises, and captures only automatic, plain live-scan images.
 */
public final class NDMRalsano extends NDMModuleV1Impl {

	private static final boolean DEBUG = false;

	private static final int BMP_HEADER_SIZE = 54;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	private static final String MODULE_COPYRIGHT_YEARS = "2015-2018";
	private static final String MODULE_NAME = "NdmRalsano";
	private static final String PLUGIN_NAME = "Ralsano";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String NDM_RALSANO_MAKE = "Ralsano 360u";

	/**
	 * Created lazily by moduleOf under the class lock, so every caller gets the same module.
	 */
	private static NDMRalsano instance;
	/**
	 * Set in plugInternal and set back to null in unplugInternal; every device shares this one API
	 * object.
	 */
	private RalsanoFP300UNDK mScannerApi;
	private static String TAG = NDMRalsano.class.getSimpleName();

	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMRalsano();
		}
		return instance.getModule();
	}

	/**
	 * Records the exception as the last error, then passes the result to NResult.check.
	 */
	private static void check(Exception value) {
		NResult.check(NError.setLast(value));
	}

	/**
	 * Sets the cancel flag and then waits for the device lock, which the capture loop holds until
	 * it ends. Only after that does it reset the flag, so the next capture starts uncancelled. It
	 * does nothing unless a capture is running with a matching param, where two nulls also match.
	 */
	private void cancel(NDMRalsanoDevice device, Pointer pParam) {
		if (device.isCapturing) {
			if (pParam == device.pCaptureParam || (pParam != null && pParam.equals(device.pCaptureParam))) {
				device.cancelCapturing = true;
				synchronized (device.captureEvent) {
					device.cancelCapturing = false;
				}
			}
		}
	}

	private NDMRalsano() {

	}

	private final class NDMRalsanoDevice extends NDMDevice {

		private final UsbDevice device;
		/**
		 * Volatile because capture, cancel and free read it from different threads without the
		 * lock.
		 */
		private volatile boolean isCapturing = false;
		private volatile boolean cancelCapturing;
		/**
		 * Capture holds this lock for its whole loop, and cancel waits on it to know the loop has
		 * finished.
		 */
		protected Object captureEvent;
		protected Pointer pCaptureParam = null;
		/**
		 * Device list updates match on this id, not on the object, to decide whether a device is
		 * already known.
		 */
		private final int deviceId;
		private final int vendorId;
		private final int productId;

		NDMRalsanoDevice(UsbDevice device) {
			this.device = device;
			this.captureEvent = new Object();
			this.deviceId = device.getDeviceId();
			this.productId = device.getProductId();
			this.vendorId = device.getVendorId();
		}
	}

	@Override
	protected void plugInternal(String directory) {
		try {

			if (NCore.getContext() == null) {
				throw new NullPointerException("Android context is not set. Use NCore.setContext()");
			}
			StringBuilder builder = new StringBuilder();
			builder.append("/data/data/");
			builder.append(NCore.getContext().getPackageName());
			builder.append("/lib/");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				throw new UnsupportedOperationException("Android API Level is lower than minimum required API " + Build.VERSION_CODES.KITKAT);
			}
			// The native library must be loaded before the vendor API object that relies on it is
			// constructed.
			System.loadLibrary("startekfp300u_jni");
			mScannerApi = new RalsanoFP300UNDK(NCore.getContext());
			updateDeviceList();

		} catch (Throwable throwable) {
			// Any failure, including the missing-context and API-level checks, is rethrown
			// unchecked with the cause kept.
			throw new RuntimeException(throwable);
		}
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
	protected void unplugInternal() {
		if (mScannerApi != null) {
			mScannerApi.close();
			mScannerApi = null;
		}
	}

	/**
	 * Through cancel, freeing a device that is capturing blocks until that capture has finished.
	 */
	@Override
	protected void free(NDMDevice value) {
		if (null == value) {
			throw new NullPointerException("value");
		}
		NDMRalsanoDevice device = (NDMRalsanoDevice) value;
		cancel(device, device.pCaptureParam);
	}

	/**
	 * Keeps the existing device object when its USB device id is still present, so handles already
	 * given out stay valid. Only newly attached Ralsano devices get new objects.
	 */
	@Override
	protected List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();

		UsbManager iUsbDeviceManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceHashMap = iUsbDeviceManager.getDeviceList();
		boolean deviceFound = false;
		Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
		while (iterator.hasNext()) {
			UsbDevice Device = iterator.next();

			// USB devices from other vendors are skipped, so they never appear in the list.
			if (RalsanoFP300UNDK.isRalsanoDevice(Device.getVendorId(), Device.getProductId())) {
				// Reset for each USB device, so a match for an earlier device cannot suppress a
				// new object.
				deviceFound = false;
				for (NDMDevice value : getDevices()) {
					if (value instanceof NDMRalsanoDevice) {
						NDMRalsanoDevice dev = (NDMRalsanoDevice) value;
						if (dev.deviceId == Device.getDeviceId()) {
							deviceFound = true;
							devices.add(value);// previously existing device found, keep it
							break;// no need to continue the search
						}
					}
				}
				if (!deviceFound) {
					devices.add(new NDMRalsanoDevice(Device));
				}
			}
		}

		return devices;
	}

	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	@Override
	protected String getModuleName() {
		return MODULE_NAME;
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
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		// Gives "make name (id)", so two scanners with the same name still get distinct ids.
		return String.format("%s %s (%s)", NDM_RALSANO_MAKE, device.device.getDeviceName(), device.device.getDeviceId());
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		return String.format("%s %s", NDM_RALSANO_MAKE, device.device.getDeviceName());
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_RALSANO_MAKE;
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		return device.vendorId;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		return device.productId;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		return device.device.getDeviceName();
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[]{NFImpressionType.LIVE_SCAN_PLAIN};
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength, NDMInterfaceV1.FScannerPreview fScannerPreview, Pointer pParam) {
		NBiometricStatus nStatus = NBiometricStatus.NONE;
		NDMRalsanoDevice device = NDMDevice.fromHandle(pDevice, NDMRalsanoDevice.class);
		boolean connected = false;

		// Only automatic capture is supported; manual capture is rejected before any state
		// changes.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		// This check runs outside the lock, so a second call made during a capture fails at once
		// instead of waiting.
		if (device.isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}
		NImage nfImage = null;

		synchronized (device.captureEvent) {
			// Set before the loop so the framework does not wait for the finger to be lifted.
			captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", (Boolean)false);
			try {
				device.isCapturing = true;
				device.pCaptureParam = pParam;
				// The API is initialised and connected on every capture, and connected records
				// this so that finally only disconnects a connected device.
				mScannerApi.initialize();
				mScannerApi.connectDevice(device.device);
				connected = true;
				// 8-bit BMP: header, 256-entry palette and 640x480 pixels
				int arraySize = 640 * 480 * 1 + BMP_HEADER_SIZE + 1024;
				// 640*480 + 54 + 1024 = 308278 bytes, enough for the whole BMP the scanner writes.
				byte[] image = new byte[arraySize];
				nStatus = NBiometricStatus.OBJECT_NOT_FOUND;

				while (true) {
					// Inside the loop a cancel gives CANCELED without another capture, which ends
					// the loop once that status is final.
					if (device.cancelCapturing) {
						nStatus = NBiometricStatus.CANCELED;
					} else {
						nStatus = NBiometricStatus.OBJECT_NOT_FOUND;
						// A failed capture still goes to preview with OBJECT_NOT_FOUND, so the
						// preview can keep the loop going.
						if (mScannerApi.captureImage(image)) {
							nStatus = NBiometricStatus.OK;
						}
						//convert byte to image
						if (nfImage == null)
						{
							// Only on the first pass, the BMP is decoded once to read its width,
							// height and resolution; later passes reuse this image and only refill
							// the byte array.
							nfImage = NImage.fromMemory(new NBuffer(image));
							int width = nfImage.getWidth();
							int height = nfImage.getHeight();
							float hor = nfImage.getHorzResolution();
							float ver = nfImage.getVertResolution();
							nfImage.dispose();
							// Wraps the pixels that follow the header and palette as 8-bit grey
							// rows of width bytes. For example, the offset is 54 + 1024 = 1078,
							// and the length is 308278 - 1078 = 307200, which is 640*480.
							nfImage = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, width, height, width, new NBuffer(image,BMP_HEADER_SIZE + 1024,image.length - BMP_HEADER_SIZE - 1024));
							nfImage.setHorzResolution(hor);
							nfImage.setVertResolution(ver);
						}
						// The preview callback decides the status for this pass, and the loop
						// repeats until that status is final.
						nStatus = fScannerPreview.preview(device, captureInfo, nfImage, nStatus, pParam);
					}

					if (nStatus.isFinal()) {
						break;
					}

				}

			} catch (RalsanoException e) {
				Log.e(TAG, e.getMessage(), e);
				check(e);
			} finally {
				// Only an OK capture gives back an image, with an extra reference for the caller;
				// any other status, including an exception, leaves images[0] null.
				if (nStatus != NBiometricStatus.OK) {
					nfImage = null;
				} else
					NObject.ref(nfImage.getHandle());
				images[0] = nfImage;

				if (connected) {
					Log.i(TAG, "Disconnecting");
					mScannerApi.disconnect();
				}
				// Cleared last so that a new capture can start once the device has been
				// disconnected.
				device.isCapturing = false;
			}
		}
		return nStatus;
	}
}
