/*
 * Connects a USB fingerprint scanner SDK to the device-manager module framework as a single module
 * instance returned by moduleOf. Initialization, device opening and release are posted as messages
 * to a HandlerThread and handled by LooperThread, while captureFScanner runs on the caller's
 * thread and blocks on the ConditionVariable mSig until the SDK's connect or disconnect callback
 * opens it. A capture then loops: it checks for a finger, calls capture to fill the shared
 * RawImage, ImageWidth and ImageHeight fields, wraps them in an NImage and passes each frame to
 * the preview callback until that callback returns a final status. Device objects mirror attached
 * USB devices that match one vendor/product pair, and each carries its own capture and cancel
 * flags. plugInternal must run before any capture or device listing, and unplugInternal releases
 * the SDK.
 */
package com.pelnenor.devices.fscanners.nitgen;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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
import com.nitgen.SDK.AndroidBSP.NBioBSPJNI;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class NDMNitgen extends NDMModuleV1Impl {

	private static final String TAG = NDMNitgen.class.getSimpleName();

	private static final boolean DEBUG = false;

	private static final String MODULE_NAME = "NDMNitgen";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int MODULE_VERSION_BUILD = 0;

	private static final String PLUGIN_NAME = "Nitgen";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";

	/**
	 * Runs every LooperThread message; it is started in plugInternal and quit in unplugInternal.
	 */
	private HandlerThread apiThread;
	private LooperThread mThread;
	/**
	 * Dimensions of the last raw image that capture exported; captureFScanner reads them as width,
	 * height and row stride of the frame.
	 */
	private int ImageWidth, ImageHeight;
	private byte[] byTemplate, RawImage;
	/**
	 * Gate between the capture thread and the SDK callbacks. captureFScanner closes it and then
	 * blocks on it; OnConnected and OnDisConnected open it.
	 */
	private ConditionVariable mSig;
	/**
	 * Module-wide flag, so only one capture can run across all devices. While it is set,
	 * updateDeviceListInternal keeps the current device list instead of enumerating USB.
	 */
	private volatile boolean isCapturing = false;
	/**
	 * Set by OnCaptured when the image quality reaches QUALITY_LIMIT. It is cleared by the capture
	 * loop once the frame is consumed, or by capture on an SDK error.
	 */
	private boolean isCaptured = false;
	private NBioBSPJNI mBsp;
	NBioBSPJNI.CAPTURE_CALLBACK mCallback;
	private NBioBSPJNI.Export exportEngine;
	private NBioBSPJNI.IndexSearch indexSearch;
	/**
	 * Shared by the capture loop and the GRAB_FINGERPRINT handler; the capture loop's value
	 * decides when that loop stops.
	 */
	private volatile NBiometricStatus status;

	/**
	 * A frame scoring 80 counts as captured; one scoring 79 leaves isCaptured unchanged.
	 */
	private static final int QUALITY_LIMIT = 80;

	/**
	 * Message codes for LooperThread.handleMessage; any other code hits its AssertionError.
	 */
	private static final int INITIALIZE = 1;
	private static final int RELEASE = 2;
	private static final int GRAB_FINGERPRINT = 3;
	private static final int OPEN_DEVICE = 4;

	private static final String NDM_NITGEN_MAKE = "Nitgen";

	/**
	 * Created lazily by moduleOf, which is synchronized, so at most one instance exists.
	 */
	private static NDMNitgen instance;

	/**
	 * The callback is built here once and passed both to the SDK constructor in initData and to
	 * every Capture call.
	 */
	private NDMNitgen() {
		// Prevent external instantiation
		mCallback = new NBioBSPJNI.CAPTURE_CALLBACK() {
			// Resets the SDK's current product id and opens mSig, so a capture blocked on mSig
			// continues instead of waiting forever.
			public void OnDisConnected() {
				NBioBSPJNI.CURRENT_PRODUCT_ID = 0;
				String sMessage = "NBioBSP Disconnected: " + mBsp.GetErrorCode();
				mSig.open();
			}

			// Any SDK error here is recorded and mSig is still opened before returning, so a
			// capture waiting in block is released.
			public void OnConnected() {
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.order(ByteOrder.BIG_ENDIAN);

				mBsp.getDeviceID(buffer.array());
				if (mBsp.IsErrorOccured()) {
					setError(mBsp.GetErrorCode());
					mSig.open();
					return;
				}
				ByteBuffer buffer2 = ByteBuffer.allocate(64);
				buffer2.order(ByteOrder.BIG_ENDIAN);

				mBsp.getValue(buffer2.array());
				if (mBsp.IsErrorOccured()) {
					setError(mBsp.GetErrorCode());
					mSig.open();
					return;
				}
				ByteBuffer buffer3 = ByteBuffer.allocate(64);
				buffer3.order(ByteOrder.BIG_ENDIAN);

				mBsp.setValue(buffer3.array());
				if (mBsp.IsErrorOccured()) {
					setError(mBsp.GetErrorCode());
					mSig.open();
					return;
				}
				mSig.open();
			}

			// Only sets isCaptured when the quality is high enough. A low-quality frame leaves the
			// flag as it was, so the capture loop just polls again.
			public int OnCaptured(final NBioBSPJNI.CAPTURED_DATA capturedData) {
				if (capturedData.getImageQuality() >= QUALITY_LIMIT) {
					isCaptured = true;
				}
				return 0;
			}
		};
	}

	/**
	 * Returns the module of the single instance, creating that instance on first use.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMNitgen();
		}
		return instance.getModule();
	}

	/**
	 * Records the SDK code as the last error, with its text from getErrorMessage, and returns what
	 * NError.setLast returns.
	 */
	private int setError(int errCode) {
		return NError.setLast(new ExternalException(errCode, getErrorMessage(errCode)));
	}

	/**
	 * Maps an SDK code to fixed text, for example 0x0203 gives "Capture time out". A code with no
	 * entry falls through to the formatted message in decimal, so 0x0300 gives "... Error code is
	 * 768".
	 */
	private String getErrorMessage(int errCode) {
		String errMsg = "";
		if (errCode == 0x0100)
			errMsg = "No Error";
		else if (errCode == 0x0001)
			errMsg = "Invalid handle";
		else if (errCode == 0x0002)
			errMsg = "Invalid pointer";
		else if (errCode == 0x0003)
			errMsg = "Invalid type";
		else if (errCode == 0x0004)
			errMsg = "Function fail";
		else if (errCode == 0x0005)
			errMsg = "Input structure type not supported";
		else if (errCode == 0x0006)
			errMsg = "The FIR data processed already";
		else if (errCode == 0x0007)
			errMsg = "Extracqtion engine open fail";
		else if (errCode == 0x0008)
			errMsg = "Verification engine open fail";
		else if (errCode == 0x0009)
			errMsg = "Extraction fail";
		else if (errCode == 0x000A)
			errMsg = "The FIR data must be processed";
		else if (errCode == 0x000B)
			errMsg = "Invalid FIR data";
		else if (errCode == 0x000C)
			errMsg = "Fir data encryption / decryption fail";
		else if (errCode == 0x000D)
			errMsg = "Unknown FIR data format";
		else if (errCode == 0x000E)
			errMsg = "Unknown BSP version";
		else if (errCode == 0x000F)
			errMsg = "BSP validity fail";
		else if (errCode == 0x0010)
			errMsg = "BSP Maxfinger optionset fail";
		else if (errCode == 0x0011)
			errMsg = "BSP Samplesperfinger option set fail";
		else if (errCode == 0x0012)
			errMsg = "BSP EnrollQuality option set fail";
		else if (errCode == 0x0013)
			errMsg = "BSP VerifyQuality option set fail";
		else if (errCode == 0x0014)
			errMsg = "BSP IdentifyQuality option set fail";
		else if (errCode == 0x0015)
			errMsg = "BSP SecurityLevel option set fail";
		else if (errCode == 0x0016)
			errMsg = "Template data size error";
		else if (errCode == 0x0017)
			errMsg = "Invalid template data";
		else if (errCode == 0x0018)
			errMsg = "Expired BSP";
		else if (errCode == 0x0019)
			errMsg = "Invalid Samplesperfinger option value";
		else if (errCode == 0x001A)
			errMsg = "Unknown INPUT_FIR type";
		else if (errCode == 0x001B)
			errMsg = "Invalid EnrollSecurityLevel option value";
		else if (errCode == 0x001C)
			errMsg = "Invalid NecessaryEnrollNum option value";
		else if (errCode == 0x0024)
			errMsg = "Out of memory";
		else if (errCode == 0x0101)
			errMsg = "Device open fail";
		else if (errCode == 0x0102)
			errMsg = "Invalid device ID";
		else if (errCode == 0x0103)
			errMsg = "Wrong device ID";
		else if (errCode == 0x0104)
			errMsg = "Already open device";
		else if (errCode == 0x0105)
			errMsg = "Device not opened";
		else if (errCode == 0x0106)
			errMsg = "Invalid Brightness option value";
		else if (errCode == 0x0107)
			errMsg = "Invalid Contrast option value";
		else if (errCode == 0x0108)
			errMsg = "Invalid Gain option value";
		else if (errCode == 0x0109)
			errMsg = "Low version driver";
		else if (errCode == 0x010A)
			errMsg = "Device initialize fail";
		else if (errCode == 0x010B)
			errMsg = "Device disconnected";
		else if (errCode == 0x010C)
			errMsg = "Device module load fail";
		else if (errCode == 0x010D)
			errMsg = "Device Instance creation fail";
		else if (errCode == 0x010E)
			errMsg = "Device function load fail";
		else if (errCode == 0x010F)
			errMsg = "Device IO fail";
		else if (errCode == 0x0201)
			errMsg = "Operation cancel from user";
		else if (errCode == 0x0202)
			errMsg = "Operation back from user";
		else if (errCode == 0x0203)
			errMsg = "Capture time out";
		else if (errCode == 0x0204)
			errMsg = "Fake input occured";
		else if (errCode == 0x0205)
			errMsg = "Enroll method event";
		else if (errCode == 0x0206)
			errMsg = "Enroll method event";
		else if (errCode == 0x0207)
			errMsg = "Enroll method event";
		else if (errCode == 0x0208)
			errMsg = "Enroll method event";
		else if (errCode == 0x0209)
			errMsg = "Enroll method event";
		else if (errCode == 0x020A)
			errMsg = "Enroll method event";
		else if (errCode == 0x0501)
			errMsg = "Invalid PreSearchRate option value";
		else if (errCode == 0x0502)
			errMsg = "IndexSearch engine initialize fail";
		else if (errCode == 0x0503)
			errMsg = "IndexSearch engine save db fail";
		else if (errCode == 0x0504)
			errMsg = "IndexSearch engine load db fail";
		else if (errCode == 0x0505)
			errMsg = "Unknown IndexSearch engine version";
		else if (errCode == 0x0506)
			errMsg = "IndexSearchengine identify failed";
		else if (errCode == 0x0507)
			errMsg = "IndexSearch engine ID duplicated";
		else if (errCode == 0x0508)
			errMsg = "IndexSearch engine identify stop from user";
		else
			errMsg = String.format("Unknown NBioBSPJNI API error occured: Error code is %d", errCode);
		return errMsg;
	}

	/**
	 * Acts only when this device is capturing and pParam is the one its capture started with. The
	 * flag is raised first, so the capture loop sees it and leaves.
	 */
	private void cancel(NDMNitgenDevice device, Pointer pParam) {
		if (device.isCapturing && Objects.equals(pParam, device.pCaptureParam)) {
			device.cancelCapturing = true;
			// captureFScanner holds captureEvent for the whole capture, so this waits until that
			// capture has returned. The flag is then cleared so the next capture does not start
			// out canceled.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Called from captureFScanner's finally block, so the flags are cleared and the device is
	 * closed on every exit, including exceptions.
	 */
	private void finishCapture(NDMNitgenDevice device) {
		if (device == null)
			throw new NullPointerException("device");
		device.isCapturing = false;
		isCapturing = false;
		mBsp.CloseDevice();
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null)
			throw new NullPointerException("value");
		// Cancels any capture in progress on this device, using the device's own parameter so the
		// match in cancel always holds.
		NDMNitgenDevice device = (NDMNitgenDevice) value;
		cancel(device, device.pCaptureParam);
	}

	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException(
					"Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException(
					"Android API Level is lower than minimum required API 19");
		}
		mSig = new ConditionVariable();
		apiThread = new HandlerThread("th");
		apiThread.start();
		mThread = new LooperThread(apiThread.getLooper());
		// initData runs later on the API thread, so the updateDeviceList call below may find mBsp
		// still null. In that case the existing device list is kept.
		mThread.sendEmptyMessage(INITIALIZE);
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// RELEASE is queued before quitSafely, which still lets messages that are already due run,
		// so the SDK is disposed on its own thread before the looper stops.
		mThread.sendEmptyMessage(RELEASE);
		if (apiThread != null) {
			apiThread.quitSafely();
			apiThread = null;
		}
		if (mSig != null) {
			mSig = null;
		}
	}

	public void initData() {
		// Runs on the API thread via INITIALIZE. Any Throwable is logged and stored as the last
		// error rather than rethrown, so a failure leaves mBsp null or in error.
		try {
			NBioBSPJNI.CURRENT_PRODUCT_ID = 0;
			if (mBsp == null) {
				// The SDK is created only once. The context must be an Activity, otherwise the
				// cast throws and the catch below records the exception.
				mBsp = new NBioBSPJNI(
						"YOUR-NBIOBSP-LICENSE-KEY",
						(Activity) NCore.getContext(), mCallback);
				// The export and index-search engines are built only when the SDK reports no
				// error, so exportEngine stays null after a failed construction.
				if (mBsp.IsErrorOccured() == false) {
					exportEngine = new NBioBSPJNI.Export(Objects.requireNonNull(mBsp));
					indexSearch = new NBioBSPJNI.IndexSearch(Objects.requireNonNull(mBsp));
				} else {
					setError(mBsp.GetErrorCode());
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
			NError.setLast(e);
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

	/**
	 * Matches a single hardcoded vendor/product pair; every other USB device is ignored.
	 */
	private static boolean isDeviceSupported(int vendorId, int productId) {
		return vendorId == 0x0A86 && productId == 0x0650;
	}

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> result = new ArrayList<NDMDevice>();
		// While a capture runs or before the SDK exists, this returns the current list unchanged
		// instead of querying USB.
		if (isCapturing || mBsp == null) {
			result = getDevices();
		} else {
			UsbManager mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice currentDevice = deviceIterator.next();
				if (isDeviceSupported(currentDevice.getVendorId(), currentDevice.getProductId())) {
					boolean present = false;
					// An existing device object with the same USB device id is reused, so handles
					// already given out stay valid. Since result is rebuilt from the attached
					// devices, unplugged scanners drop out of the list.
					for (NDMDevice dev : getDevices()) {
						if (dev instanceof NDMNitgenDevice)
						if (((NDMNitgenDevice) dev).deviceId == currentDevice.getDeviceId()) {
							present = true;
							result.add(dev);
							break;
						}
					}
					if (!present) {
						result.add(new NDMNitgenDevice(currentDevice));
					}
				}
			}
		}
		return result;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		// The id is PLUGIN_NAME, a space, '#' and the USB device id, so USB id 5 gives PLUGIN_NAME
		// + " #5".
		NDMNitgenDevice device = NDMNitgenDevice.fromHandle(pDevice, NDMNitgenDevice.class);
		return String.format("%s #%d", PLUGIN_NAME, device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		return PLUGIN_NAME;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_NITGEN_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		final NDMNitgenDevice device = NDMNitgenDevice.fromHandle(pDevice, NDMNitgenDevice.class);
		cancel(device, pParam);
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		NDMNitgenDevice device = NDMNitgenDevice.fromHandle(pDevice, NDMNitgenDevice.class);
		return device.vendorId;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		NDMNitgenDevice device = NDMNitgenDevice.fromHandle(pDevice, NDMNitgenDevice.class);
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
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, 
		NFPosition position, NFPosition[] arMissingPositions, boolean automatic, 
		int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength, 
		NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		NImage image = null;
		NDMNitgenDevice device = NDMNitgenDevice.fromHandle(pDevice, NDMNitgenDevice.class);
		
		// Only automatic capture is accepted. A second capture is refused while isCapturing is set
		// on any device of this module.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		} else if (isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		} else {
			// captureEvent stays held until return; cancel relies on this to wait for the capture
			// to end.
			synchronized (device.captureEvent) {
				try {
					isCapturing = true;
					device.isCapturing = true;
					device.pCaptureParam = pParam;
					status = NBiometricStatus.NONE;
					mSig.close();
					mThread.sendEmptyMessage(OPEN_DEVICE);
					// OPEN_DEVICE runs on the API thread. This waits until OnConnected or
					// OnDisConnected opens mSig. mSig is closed before each open, so every
					// capture waits for its own open.
					mSig.block();					
					if (mBsp.IsErrorOccured()) {
						setError(mBsp.GetErrorCode());
					}
					captureInfo.setProperty("Fingers.PerformDetection", Boolean.valueOf(true));
					// Until a frame is captured, preview receives a 260 by 330 grayscale image
					// filled with 0xff, with a stride of 260 bytes per row.
					final byte raw[] = new byte[260 * 330];					
					Arrays.fill(raw, (byte) 0xff);
					image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, 260, 330, 0, 260,
							ByteBuffer.wrap(raw));
					// Each pass checks for a finger, tries capture when none is pending, and
					// reports the frame and status to preview. The loop ends when the status is
					// final.
					do {
						byte pbyFingerExist[] = new byte[1];
						pbyFingerExist[0] = 0;
						mBsp.CheckFinger(pbyFingerExist);
						if (pbyFingerExist[0] != 1) {
							status = NBiometricStatus.OBJECT_NOT_FOUND;
						}
						// On cancel the status becomes CANCELED and preview is not called for that
						// pass.
						if (device.cancelCapturing) {
							status = NBiometricStatus.CANCELED;
						} else {
							if (!isCaptured) {
								if (pbyFingerExist[0] != 1) {
									status = NBiometricStatus.OBJECT_NOT_FOUND;
								} else if(mBsp.IsErrorOccured()) {
									setError(mBsp.GetErrorCode());
									status = NBiometricStatus.NONE;
								} else {
									// A timeout of 0 is passed here, while the GRAB_FINGERPRINT
									// handler passes 3000. The call returns with isCaptured set
									// only if OnCaptured saw enough quality.
									capture(0);
								}
							}
							if (isCaptured) {
								isCaptured = false;
								if (image != null) {
									image.dispose();
								}
								// The new frame uses the dimensions capture exported, with the
								// stride equal to the width, and replaces the disposed blank or
								// previous frame.
								image = NImage.fromData(
									NPixelFormat.GRAYSCALE_8U, ImageWidth, ImageHeight, 0, ImageWidth,
									ByteBuffer.wrap(RawImage));
								image.setVertResolution(500f);
								image.setHorzResolution(500f);
								status = NBiometricStatus.OK;
							}
							// preview may change the status; its returned value decides whether
							// the loop continues.
							status = preview.preview(device, captureInfo, image, status, pParam);
						}
					} while (!status.isFinal());
				} finally {
					// Only an OK capture hands out an image. The extra reference keeps it alive
					// for the caller, who receives it in images[0].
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

	/**
	 * Handler bound to apiThread's looper, so every message below runs on that thread in posting
	 * order.
	 */
	class LooperThread extends Handler {
		LooperThread(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE:
				initData();
				break;
			// The SDK reports the result through OnConnected or OnDisConnected, which open mSig
			// for the waiting capture.
			case OPEN_DEVICE:
				if (mBsp != null) {
					mBsp.OpenDevice();
				}
				break;
			case RELEASE:
				if (mBsp != null) {
					mBsp.dispose();
					mBsp = null;
				}
				break;
			case GRAB_FINGERPRINT:
				if (mBsp != null) {
					byte pbyFingerExist[] = new byte[1];
					pbyFingerExist[0] = 0;
					mBsp.CheckFinger(pbyFingerExist);
					if (pbyFingerExist[0] != 1) {
						status = NBiometricStatus.OBJECT_NOT_FOUND;
					} else {
						if (mBsp.IsErrorOccured()) {
							setError(mBsp.GetErrorCode());
							status = NBiometricStatus.NONE;
						} else {
							capture(3000);
						}
					}
				}
				break;
			default:
				throw new AssertionError("Unrecognized message");
			}
		}
	}
	
	/**
	 * Synchronized on the module, so captures from the loop and the handler never overlap. On an
	 * SDK error it returns before RawImage, ImageWidth or ImageHeight change, and isCaptured is
	 * cleared.
	 */
	public synchronized void capture(int timeout) {
		NBioBSPJNI.FIR_HANDLE hCapturedFIR= new NBioBSPJNI.FIR_HANDLE(Objects.requireNonNull(mBsp));
		NBioBSPJNI.FIR_HANDLE hAuditFIR   = new NBioBSPJNI.FIR_HANDLE(Objects.requireNonNull(mBsp));
		NBioBSPJNI.CAPTURED_DATA capturedData = new NBioBSPJNI.CAPTURED_DATA(Objects.requireNonNull(mBsp));

		// The capture and audit FIR handles are filled together, and OnCaptured is invoked through
		// mCallback during this call.
		mBsp.Capture(3, hCapturedFIR, timeout, hAuditFIR, capturedData, mCallback, 0, null);

		if (mBsp.IsErrorOccured()){
			setError(mBsp.GetErrorCode());
			isCaptured = false;
			return;
		}

		NBioBSPJNI.INPUT_FIR inputFIR = new NBioBSPJNI.INPUT_FIR(Objects.requireNonNull(mBsp));
		inputFIR.SetFIRHandle(hCapturedFIR);
		
		NBioBSPJNI.Export.DATA exportedData = new NBioBSPJNI.Export.DATA(Objects.requireNonNull(exportEngine));
		// The template from the first finger's first entry replaces byTemplate.
		exportEngine.ExportFIR(inputFIR, exportedData, 3);

		if (byTemplate != null) {
			byTemplate = null;
		}
		byTemplate = new byte[exportedData.FingerData[0].Template[0].Data.length];
		byTemplate = exportedData.FingerData[0].Template[0].Data;
		
		// The audit FIR holds the raw fingerprint image
		inputFIR.SetFIRHandle(hAuditFIR);
		NBioBSPJNI.Export.AUDIT exportAudit = new NBioBSPJNI.Export.AUDIT(Objects.requireNonNull(exportEngine));
		exportEngine.ExportAudit(inputFIR, exportAudit);
		
		if (mBsp.IsErrorOccured()) {
			setError(mBsp.GetErrorCode());
			isCaptured = false;
			return;
		}
		
		if (RawImage != null) {
			RawImage = null;
		}		
		// The audit data of the first finger becomes RawImage, and its width and height replace
		// ImageWidth and ImageHeight, all three set together after the error check.
		RawImage = new byte[exportAudit.FingerData[0].Template[0].Data.length];
		RawImage = exportAudit.FingerData[0].Template[0].Data;
		ImageWidth = exportAudit.ImageWidth;
		ImageHeight = exportAudit.ImageHeight;
	}

	private final class NDMNitgenDevice extends NDMDevice {

		/**
		 * Raised by cancel and checked once per pass of the capture loop. cancel clears it again
		 * after the capture ends.
		 */
		private volatile boolean cancelCapturing;
		private volatile boolean isCapturing;
		
		private final UsbDevice device;
		private final int deviceId;
		@SuppressWarnings("unused")
		private final float vertResolution;
		@SuppressWarnings("unused")
		private final float horzResolution;
		private final int productId;
		private final int vendorId;

		private Pointer pCaptureParam;
		/**
		 * Lock held by captureFScanner for a whole capture; cancel synchronizes on it to wait for
		 * that capture to finish.
		 */
		private Object captureEvent;

		/**
		 * Copies the ids from the UsbDevice once. These fields are final, so equality and hashing
		 * never change for a device object.
		 */
		NDMNitgenDevice(UsbDevice device) {
			super();
			this.device = device;
			this.deviceId = device.getDeviceId();
			this.vertResolution = 500;
			this.horzResolution = 500;
			this.productId = device.getProductId();
			this.vendorId = device.getVendorId();
			this.captureEvent = new Object();
		}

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
			NDMNitgenDevice other = (NDMNitgenDevice) obj;
			if (deviceId != other.deviceId)
				return false;
			if (productId != other.productId)
				return false;
			if (vendorId != other.vendorId)
				return false;
			return true;
		}

	}

}
