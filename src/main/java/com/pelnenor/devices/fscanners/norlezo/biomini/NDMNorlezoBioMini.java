/*
 * Connects a fingerprint scanner to the device-module framework: a single module instance checks
 * the Android context on plug, builds a BioMini factory and lists attached USB devices by vendor
 * id. Capture asks for USB permission and blocks until the user answers, registers the device with
 * the factory and takes factory device 0. It sends a blank first preview, then starts SDK
 * capturing with a callback that writes each frame and a status onto the per-device wrapper. A
 * polling loop reads that status every 10 ms until it is final, returns the image only on OK, and
 * aborts capturing. The module-wide capturing flag and the device's captureEvent monitor
 * coordinate capture with cancel and free.
 */
package com.pelnenor.devices.fscanners.norlezo.biomini;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.norlezo.BioMiniFactory;
import com.norlezo.CaptureResponder;
import com.norlezo.IBioMiniDevice;
import com.norlezo.IUsbEventHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Only moduleOf can create the instance, because the constructor is private.
 */
public class NDMNorlezoBioMini extends NDMModuleV1Impl {

	private static final String TAG = "NDMNorlezoBioMini";
	private static final boolean DEBUG = false;

	/**
	 * Created once and cleared on each refresh, so the same list object is returned every time.
	 */
	private List<NDMDevice> devices = null;

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final String MODULE_COPYRIGHT_YEARS = "2014-2018";
	private static final String MODULE_NAME = "NdmNorlezoBioMini";
	private static final String NDM_NORLEZO_BIO_MINI_MAKE = "NorlezoBioMini";
	private static final String DEVICE_MODEL = "Norlezo BioMini";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "NorlezoBioMini";
	private static final int PRODUCT_ID = 1030;
	private static final int PRODUCT_ID_SLIM = 1031;
	private static final int PRODUCT_ID_PLUS = 1033;
	private static final int NORLEZO_VENDOR_ID = 5841;
	/**
	 * Stamped as both resolutions on the blank first frame and on every preview frame.
	 */
	private static final int NORLEZO_BIOMINI_DEFAULT_DPI = 500;

	private UsbDevicePermissionManager norlezoUsbHost;
	
	/**
	 * Matches on vendor id alone, so any product from this vendor is listed, not only the three
	 * product ids above.
	 */
	private static boolean isNorlezoDevice(final int vendorId) {
		return vendorId == NORLEZO_VENDOR_ID;
	}
	/**
	 * Created in plugInternal and closed and nulled in unplugInternal; captureFScanner
	 * dereferences it, so capture needs the module to be plugged.
	 */
	private static BioMiniFactory mBioMiniFactory = null;

	private static NDMNorlezoBioMini instance;

	/**
	 * Module-wide, so only one capture may run across all devices at once; cancel reads it without
	 * a lock, hence volatile.
	 */
	private volatile boolean mIsCapturing;

	/**
	 * Synchronized so concurrent first callers still share one lazily created instance.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMNorlezoBioMini();
		}
		return instance.getModule();
	}

	private NDMNorlezoBioMini() {
	}

	// Maps BioMini SDK error codes to exceptions and reports them as the last error
	private void check(IBioMiniDevice capturingDevice, int errorCode) {
		// The error text is fetched for every code, even 0, before the switch chooses a type. For
		// example, code 7 becomes an IllegalStateException, and code 30 falls to ExternalException
		// carrying 30. Code 0 leaves error null, so nothing is passed to NError.setLast.
		Throwable error = null;
		String errString = capturingDevice.errString(errorCode);
		switch (errorCode) {
			case 0:
				error = null;
				break;
			case 1:
			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				error = new Exception(errString);
				break;
			case 2:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				error = new IllegalStateException(errString);
				break;
			case 3:
				error = new UnsupportedOperationException(errString);
				break;
			case 4:
				error = new IllegalArgumentException(errString);
				break;
			case 14:
			case 15:
				error = new Error(errString);
				break;
			default:
				error = new ExternalException(errorCode, errString);
				break;
		}
		if (error != null) {
			NResult.check(NError.setLast(error));
		}
	}

	/**
	 * The flag is set before the monitor is taken. The capture loop holds captureEvent for its
	 * whole run, so this call blocks until the loop has seen the flag, returned CANCELED and left
	 * the block. Only then is the flag reset for the next capture. When nothing is capturing, the
	 * call does nothing.
	 */
	private void cancel(final NDMNorlezoBioMiniDevice device, Pointer pParam) {
		if (mIsCapturing) {
			device.cancelCapturing = true;
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	@Override
	protected void plugInternal(String parameters) {
		// Three preconditions are checked in order: a context is set, the API level is at least
		// 19, and the context is an Activity.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}

		if (!(NCore.getContext() instanceof Activity)) {
			throw new IllegalArgumentException("NDMNorlezoBioMini requres activity instance. Use NCore.setContext() to set activity for plugin");
		}

		norlezoUsbHost = new UsbDevicePermissionManager(NCore.getContext());
		// The device-change callback is empty, so hot-plug events from the factory are ignored and
		// the list changes only through updateDeviceList.
		mBioMiniFactory = new BioMiniFactory(NCore.getContext(), (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE)) {
            @Override
            public void onDeviceChange(final IUsbEventHandler.DeviceChangeEvent event, final Object dev) {
            }
        };
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// The null check makes a repeated unplug do nothing.
		if (mBioMiniFactory != null) {
			mBioMiniFactory.close();
			mBioMiniFactory = null;
		}
	}

	@Override
	protected void free(final NDMDevice value) {
		// Freeing only cancels any capture in progress on that device.
		if (value == null) {
			throw new NullPointerException("device");
		}
		NDMNorlezoBioMiniDevice device = (NDMNorlezoBioMiniDevice) value;
		cancel(device, device.pCaptureParam);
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
	protected List<NDMDevice> updateDeviceListInternal() {
		UsbManager mUsbManager;
		if (devices == null) {
			devices = new ArrayList<NDMDevice>();
		}
		devices.clear();
		mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()){
			UsbDevice usbDevice = deviceIterator.next();
			boolean found = false;
			// Each vendor device is looked up in getDevices() by USB device id. A match reuses
			// that wrapper, and otherwise a new wrapper with default capture options is added.
			if (isNorlezoDevice(usbDevice.getVendorId())) {
				for (NDMDevice d : getDevices()) {
					if (d instanceof NDMNorlezoBioMiniDevice) {
						if (((NDMNorlezoBioMiniDevice) d).getCapturingDevice().getDeviceId() == usbDevice.getDeviceId()) {
							found = true;
							devices.add(d);
							break;
						}
					}
				}
				if (!found) {
					devices.add(new NDMNorlezoBioMiniDevice(usbDevice));
				}
			}
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(final Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public void cancelBiometricDevice(final Pointer pDevice, final Pointer pParam) {
		NDMNorlezoBioMiniDevice device = NDMDevice.fromHandle(pDevice, NDMNorlezoBioMiniDevice.class);
		cancel(device, pParam);
	}

	@Override
	public String getDeviceModel(final Pointer pDevice) {
		return DEVICE_MODEL;
	}

	@Override
	public String getDeviceId(final Pointer pDevice) {
		NDMNorlezoBioMiniDevice device = NDMDevice.fromHandle(pDevice, NDMNorlezoBioMiniDevice.class);
		// For example, a device whose USB id is 1002 is reported as "NorlezoBioMini #1002".
		return String.format("%s #%d", PLUGIN_NAME, device.getCapturingDevice().getDeviceId());
	}

	@Override
	public String getDeviceDisplayName(final Pointer pDevice) {
		return PLUGIN_NAME;
	}

	@Override
	public String getDeviceMake(final Pointer pDevice) {
		return NDM_NORLEZO_BIO_MINI_MAKE;
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(final Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(final Pointer pDevice) {
		// Plain live scan is the only impression type offered.
		return new NFImpressionType[]{NFImpressionType.LIVE_SCAN_PLAIN};
	}

	@Override
	public NBiometricStatus captureFScanner(final Pointer pDevice, final NObject captureInfo, final NFImpressionType imp, final NFPosition fPos,
			final NFPosition[] requestedPositions, final boolean automatic, final int timeout, final NFAttributes[] attributes, final NImage[] images,
			final int imageCount, final NDMInterfaceV1.FScannerPreview preview, final Pointer param) {
		int width = 0;
		int height = 0;

		final NDMNorlezoBioMiniDevice device = NDMDevice.fromHandle(pDevice, NDMNorlezoBioMiniDevice.class);
		boolean startCapture = false;
		NBiometricStatus status = NBiometricStatus.NONE;
		device.status = status;

		boolean clearAmputated = false;
		captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", clearAmputated);

        // Returns at once if permission is already granted; otherwise it waits for the user's
        // reply.
        norlezoUsbHost.requestPermision(device.getCapturingDevice().getVendorId(), device.getCapturingDevice().getProductId());

		mBioMiniFactory.addDevice(device.getCapturingDevice());
        // Index 0 is taken right after adding, so capture works with whatever device the factory
        // lists first.
        final IBioMiniDevice capturingDevice = mBioMiniFactory.getDevice(0);

		width = capturingDevice.getImageWidth();
		height = capturingDevice.getImageHeight();
		// Blank white image shown as the first preview frame
		byte[] imageByte = new byte[width * height];
		// One byte per pixel set to 0xFF, with a stride equal to the width. For example, a 300 by
		// 400 sensor gives 120000 bytes.
		Arrays.fill(imageByte, (byte) 0xFF);
		NImage image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, width, height, width, width, ByteBuffer.wrap(imageByte));
		image.setHorzResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
		image.setVertResolution(NORLEZO_BIOMINI_DEFAULT_DPI);


		// This check runs only after permission and factory setup have already happened.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		// Check and set happen under the module lock, so a second concurrent capture throws
		// instead of starting.
		synchronized (this) {
			if (mIsCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			mIsCapturing = true;
		}
		synchronized (device.captureEvent) {
			try {
				device.pCaptureParam = param;

				// The blank frame goes out with status NONE; the preview's returned status is
				// overwritten by the loop, which reads device.status.
				status = preview.preview(device, captureInfo, image, status, param);

                final NDMNorlezoBioMiniDevice previewDevice = device;
				// Frames are ignored once the status is OK or CANCELED. Each frame is first marked
				// OK if a finger is present, else OBJECT_NOT_FOUND. The preview's returned status
				// can then replace that, and the loop acts on it.
				CaptureResponder captureResponderPrev = new CaptureResponder() {
					@Override
					public boolean onCaptureEx(Object context, final Bitmap bmpImage, final IBioMiniDevice.TemplateData template, final IBioMiniDevice.FingerState fingerState) {
						if (previewDevice != null && previewDevice.status != NBiometricStatus.OK && previewDevice.status != NBiometricStatus.CANCELED) {
							NImage img = NImage.fromBitmap(bmpImage);
							img.setVertResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
							img.setHorzResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
							previewDevice.setImage(img);
							if (fingerState.isFingerExist) {
								previewDevice.status = NBiometricStatus.OK;
							} else {
								previewDevice.status = NBiometricStatus.OBJECT_NOT_FOUND;
							}
							previewDevice.status = preview.preview(previewDevice, captureInfo, img, previewDevice.status, param);
						}
						return true;
					}
				};

				// startCapture stays false if this call throws, so the finally block will not
				// abort a capture that never started.
				check(capturingDevice, capturingDevice.startCapturing(device.getCaptureOption(), captureResponderPrev));

				startCapture = true;

				
				while (true) {
					// A cancel request wins over the status from the callback, so a finished frame
					// cannot hide it.
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						status = device.status;
					}

					if (status.isFinal()) {
						break;
					}

					try {
						// Polls every 10 ms. An interrupt restores the interrupt flag and ends the
						// capture as CANCELED.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Log.e(TAG, e.toString(), e);
						Thread.currentThread().interrupt();
						status = NBiometricStatus.CANCELED;
						break;
					}
				}

			} catch (Throwable t) {
				// The error is logged and reported, and status keeps its last value, so the caller
				// gets no image unless it was already OK.
				Log.e(TAG, t.getMessage(), t);
				NResult.check(NError.setLast(t));
			} finally {
				try {
					// On OK a reference is added to the image handle before it is handed to the
					// caller through images[0].
					if (status != NBiometricStatus.OK) {
						images[0] = null;
					} else {
						NObject.ref(device.getImage().getHandle());
						images[0] = device.getImage();
					}
					if (startCapture) {
						check(capturingDevice, capturingDevice.abortCapturing());
					}
				} catch (Throwable t) {
					// Failures while storing the result or aborting are only logged, so the
					// computed status is still returned.
					Log.e(TAG, t.toString(), t);
				}
				// Cleared in finally so a failed capture does not block later ones.
				mIsCapturing = false;
			}

		}
		return status;
	}

	/**
	 * Holds one scanner's state, shared between the SDK callback and the capture loop.
	 */
	private final class NDMNorlezoBioMiniDevice extends NDMDevice {

		/**
		 * Written by the SDK callback thread and read by the polling loop, hence volatile.
		 */
		private volatile NBiometricStatus status = NBiometricStatus.NONE;
		private NImage image = null;
		private Pointer pCaptureParam;
		private IBioMiniDevice.CaptureOption captureOption = null;
		private volatile boolean cancelCapturing;
		private UsbDevice capturingDevice = null;

		/**
		 * Held for the whole capture, so cancel waits on it until capture ends.
		 */
		private Object captureEvent = new Object();


		NDMNorlezoBioMiniDevice(UsbDevice usbDevice) {
			capturingDevice = usbDevice;
            captureOption = new IBioMiniDevice.CaptureOption();
            // Captures at the high frame rate with images enabled and a capture timeout of 0.
            captureOption.frameRate = IBioMiniDevice.FrameRate.SHIGH;
			captureOption.captureImage = true;
			captureOption.captureTimeout = 0;
		}

		public UsbDevice getCapturingDevice() {
			return capturingDevice;
		}


		public NImage getImage() {
			return image;
		}

		public void setImage(NImage image) {
			this.image = image;
		}

        public IBioMiniDevice.CaptureOption getCaptureOption() {
            return captureOption;
        }
    }
}
