/*
 * Connects a USB fingerprint sensor to the device-manager framework as a single module instance,
 * finds attached supported sensors and captures images from them. plugInternal checks the Android
 * context and API level, then refreshes the device list, which keeps existing device objects
 * matched by USB device id. captureFScanner sets a module-wide capturing flag and holds the
 * device's captureEvent lock while it connects the sensor manager, polls for a finger, writes each
 * frame into a grayscale image and passes it to the preview callback until that returns a final
 * status. When the parameter matches the running capture, cancel sets the device's flag and then
 * blocks on the same lock, so it returns only after the capture has released it.
 */
package com.pelnenor.devices.fscanners.jalvarel;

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
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.jalvarel.fingerprint.NXTSensor.NXTException;
import com.jalvarel.fingerprint.NXTSensor.NXTResponseFingerPrint;
import com.jalvarel.fingerprint.NXTSensor.NXTSensorConstants;
import com.jalvarel.fingerprint.NXTSensor.NXTSensorManager;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class NDMJalvaRel extends NDMModuleV1Impl {

	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	private static final String MODULE_NAME = "NdmJalvaRel";
	private static final String MODULE_COPYRIGHT_YEARS = "2015-2018";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "JalvaRel";

	private static final String NDM_JALVAREL_MAKE = "NEXT Biometrics";

	private static final float NDM_JALVAREL_SENSOR_RESOLUTION = 385.0f;

	private static final String TAG = NDMJalvaRel.class.getSimpleName();

	// ===========================================================
	// Private static methods
	// ===========================================================

	private static void check(NXTException e) {
		// Records the sensor error as the framework's last error, keeping its message and the
		// exception as cause, and then lets NResult.check act on the returned code.
		final String message = e.getMessage();
		final int pError = NError.setLast(new ExternalException(-90, 0, message, e));
		NResult.check(pError);
	}

	private static boolean isDeviceSupported(int vendorId, int productId) {

		// Only this vendor id with product 0x1010 or 0x2020 is accepted; updateDeviceListInternal
		// skips every other USB device.
		if (vendorId == 0x298D) {
			if ((productId == 0x1010) || (productId == 0x2020)) {
				return true;
			}
		}
		return false;
	}

	private static String getDeviceModelInternal(int productId) {
		// Product ids outside the two handled ones give "Unknown model", though enumeration only
		// builds devices for ids that passed isDeviceSupported.
		switch (productId) {
		case 0x1010:
			return "1010U";
		case 0x2020:
			return "2020U";
		default:
			return "Unknown model";
		}
	}

	// Copies the sensor frame column by column (last column first) into the image buffer
	private static void fillData(NXTResponseFingerPrint response, byte[] imageData) {
		if (response == null) {
			throw new NullPointerException("response");
		}
		if (imageData == null) {
			throw new NullPointerException("imageData");
		}
		byte[][] fingerprintData = response.getFingerprintData();
		// The frame must be exactly 180 rows of 256 bytes, and the image buffer must hold the same
		// 46080 bytes, which the device's 180×256 size gives.
		if ((fingerprintData.length != 180) || (fingerprintData[0].length != 256)
				|| (fingerprintData.length * fingerprintData[0].length != imageData.length)) {
			throw new IllegalArgumentException("Sensor dimmensions does not match image dimmensions");
		}
		// The frame is written transposed: for x from 255 down to 0, every row contributes its
		// byte x, so each 180-byte run is one image row. For example imageData[0] is row 0 byte
		// 255, imageData[179] is row 179 byte 255 and imageData[180] is row 0 byte 254.
		int index = 0;
		for (int x = 255; x >= 0; x--) {
			for (byte[] aFingerprintData : fingerprintData) {
				imageData[index++] = aFingerprintData[x];
			}
		}
	}

	// ===========================================================
	// Private static fields
	// ===========================================================

	private static NDMJalvaRel instance;

	// ===========================================================
	// Public static methods
	// ===========================================================

	public synchronized static NModule moduleOf() {
		// Synchronized so concurrent first calls build a single instance; later calls return the
		// same module.
		if (instance == null) {
			instance = new NDMJalvaRel();
		}
		return instance.getModule();
	}


	// ===========================================================
	// Private methods
	// ===========================================================

	private NDMJalvaRel() {

	} // ctor

	private void init(NDMJalvaRelDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		// The manager is created once, from the context set through NCore, and reused; it connects
		// only when not already connected. The device argument is only null-checked.
		if (nxtSensorManager == null) {
			nxtSensorManager = new NXTSensorManager(NCore.getContext());
		}
		if (!nxtSensorManager.isConnected()) {
			nxtSensorManager.connect();
		}
	}

	private void shutdown(NDMJalvaRelDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		// Unregisters and ends the connection but keeps the manager object, so the next init
		// reconnects it. Every capture ends here, and so does free.
		if (nxtSensorManager != null) {
			nxtSensorManager.unregReceiver();
			nxtSensorManager.terminateConnection();
		}
	}

	private void cancel(NDMJalvaRelDevice device, Pointer pParam) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		if (pParam == null) {
			throw new NullPointerException("pParam");
		}
		// Does nothing unless a capture is running with this same parameter. The flag is cleared
		// inside the lock, after the capture loop has left it, so the next capture starts with the
		// flag unset.
		if (isCapturing && pParam.equals(device.pCaptureParam)) {
			device.cancelCapturing = true;
			// Waits until the running capture releases the lock
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		final NDMJalvaRelDevice device = (NDMJalvaRelDevice) value;
		// Cancels first, so that shutdown runs after any capture using this parameter has released
		// the device lock.
		if (device.pCaptureParam != null) {
			cancel(device, device.pCaptureParam);
		}
		shutdown(device);
	}

	@Override
	protected void plugInternal(String directory) {

		// Plugging needs an Android context set on NCore and API level 19 or higher; otherwise it
		// throws before any device is listed.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}

		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// Drops the shared manager without a shutdown call; the next init builds a new one.
		nxtSensorManager = null;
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

		List<NDMDevice> deviceList = new ArrayList<>();

		// During a capture the current list is returned unchanged, so the device objects and their
		// locks stay in place.
		if (isCapturing) {
			deviceList = getDevices();
		} else {
			final UsbManager mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> mList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> iterator = mList.values().iterator();

			while (iterator.hasNext()) {

				UsbDevice usbDevice = iterator.next();
				boolean exists = false;

				if (isDeviceSupported(usbDevice.getVendorId(), usbDevice.getProductId())) {
					// An attached device whose USB id matches an existing entry keeps that object;
					// a new one is made otherwise. Entries whose USB device is no longer attached
					// are left out of the returned list.
					for (NDMDevice i : getDevices()) {
						if (i instanceof NDMJalvaRelDevice) {
							NDMJalvaRelDevice d = (NDMJalvaRelDevice) i;
							if (d.deviceId == usbDevice.getDeviceId()) {
								exists = true;
								deviceList.add(i);
								break;
							}
						}
					}
					if (!exists) {
						deviceList.add(new NDMJalvaRelDevice(usbDevice));
					}
				}
			}
		}

		return deviceList;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {

		NDMJalvaRelDevice device = NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class);
		// Adds the USB device id to make and model, so two scanners of one model get distinct ids,
		// while the display name below leaves the id out.
		return String.format("%s %s #%d", NDM_JALVAREL_MAKE, device.model, device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {

		NDMJalvaRelDevice device = NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class);
		return String.format("%s %s", NDM_JALVAREL_MAKE, device.model);
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_JALVAREL_MAKE;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {

		NDMJalvaRelDevice device = NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class);
		return device.model;
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class).vendorId;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class).productId;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {

		NDMJalvaRelDevice device = NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class);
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
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType,
											NFPosition position, NFPosition[] arMissingPositions, boolean automatic,
											int timeoutMilliseconds, NFAttributes[] objects, NImage[] images,
											int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {

		NDMJalvaRelDevice device = NDMDevice.fromHandle(pDevice, NDMJalvaRelDevice.class);
		NBiometricStatus status = NBiometricStatus.NONE;
		NImage image = null;

		// Only automatic capture is handled; manual requests throw at once.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		// The check and set happen under the module monitor, so a second capture on any device
		// throws rather than waits.
		synchronized (this) {
			if (isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}

		// Holding captureEvent for the whole capture is what makes cancel block until the capture
		// ends.
		synchronized (device.captureEvent) {
			isCapturing = true;
			try {
				device.pCaptureParam = pParam;
				init(device);

				// The buffer is width × height bytes (46080) filled with 0xFF and wrapped as the
				// image; each captured frame is written into pData before the image goes to
				// preview.
				byte[] pData = new byte[device.imageWidth * device.imageHeight];
				Arrays.fill(pData, (byte) 0xFF);

				image = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, device.imageWidth, device.imageHeight, 0,
						NBuffer.fromArray(pData));
				image.setHorzResolution(device.imageResolution);
				image.setVertResolution(device.imageResolution);

				// Each pass checks for cancel, then captures if the sensor is connected and a
				// finger is present. After a non-final preview the loop goes straight to the next
				// pass without sleeping; with no finger or no connection it waits 100 ms.
				do {
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
						break;
					}

					if (nxtSensorManager.isConnected()) {
						if (nxtSensorManager.isFingerPresent()) {

							NXTResponseFingerPrint frame = nxtSensorManager.startCapture(NXTSensorConstants.SensorReadoutType.FULL);

							fillData(frame, pData);

							status = NBiometricStatus.OK;

							// The preview callback decides the outcome: a final status ends the
							// capture, any other one keeps polling.
							status = preview.preview(device, captureInfo, image, status, pParam);
							if (status.isFinal()) {
								break;
							}
							continue;
						}
					}

					TimeUnit.MILLISECONDS.sleep(100);

				} while (true);

			} catch (NXTException e) {
				check(e);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and reports the capture as canceled.
				Log.w(TAG, "Thread was interrupted while waiting for scanner or finger.", e);
				Thread.currentThread().interrupt();
				status = NBiometricStatus.CANCELED;
			} finally {
				// Only an OK result hands the image back, with an extra reference taken for the
				// caller; any other status sets images[0] to null. Shutdown and clearing the
				// capturing flag run whatever the outcome.
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				shutdown(device);
				isCapturing = false;
			}
		}
		return status;
	}

	// ===========================================================
	// private fields
	// ===========================================================

	private volatile boolean isCapturing = false;
	/**
	 * Shared by all devices of the module; made lazily by init and dropped by unplugInternal.
	 */
	private NXTSensorManager nxtSensorManager = null;

	// ===========================================================

	private final class NDMJalvaRelDevice extends NDMDevice {

		private final UsbDevice device;
		private final int deviceId;
		private final int vendorId;
		private final int productId;
		private final String model;
		/**
		 * Set when a capture starts and compared by cancel; it is not reset afterwards, so a later
		 * cancel with it matches only while a capture is running.
		 */
		private Pointer pCaptureParam;
		/**
		 * Volatile so the capture thread sees the flag that cancel sets from another thread.
		 */
		private volatile boolean cancelCapturing;
		private int imageWidth;
		private int imageHeight;
		private float imageResolution;
		/**
		 * Lock held for a whole capture; cancel waits on it.
		 */
		private Object captureEvent;

		NDMJalvaRelDevice(UsbDevice device) {
			this.device = device;
			this.deviceId = device.getDeviceId();
			this.vendorId = device.getVendorId();
			this.productId = device.getProductId();
			this.model = NDMJalvaRel.getDeviceModelInternal(device.getProductId());
			// 180 wide and 256 high to match the transposed layout that fillData writes; the one
			// resolution is used for both axes.
			this.imageWidth = 180;
			this.imageHeight = 256;
			this.imageResolution = NDM_JALVAREL_SENSOR_RESOLUTION;
			this.captureEvent = new Object();
		}
	}
}
