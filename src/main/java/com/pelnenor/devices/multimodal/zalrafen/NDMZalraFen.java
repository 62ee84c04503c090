/*
 * Connects the device-module framework to the vendor BiometricsManager SDK, and every SDK call
 * runs on one dedicated HandlerThread. plugInternal starts that thread and posts an initialize
 * message. The SDK's init callback sets mApiInitialized and refreshes the device list, which
 * creates a fingerprint device and an iris device with ids built from the SDK device id plus "F"
 * or "I". A capture method runs on the caller's thread: it posts a grab message, then blocks on
 * mSig until the SDK listener or a cancel message stores a status and opens the signal, and then
 * it reads the image fields that the listener filled. unplugInternal posts the release message
 * before it quits the thread.
 */
package com.pelnenor.devices.multimodal.zalrafen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalrafen.biometrics.Biometrics;
import com.zalrafen.biometrics.Biometrics.CloseReasonCode;
import com.zalrafen.biometrics.Biometrics.EyeSelection;
import com.zalrafen.biometrics.Biometrics.OnFingerprintGrabbedFullListener;
import com.zalrafen.biometrics.Biometrics.OnInitializedListener;
import com.zalrafen.biometrics.Biometrics.OnIrisesCapturedListener;
import com.zalrafen.biometrics.Biometrics.ResultCode;
import com.zalrafen.biometrics.Biometrics.ScanType;
import com.zalrafen.biometrics.BiometricsManager;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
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
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Device module for the ZalraFen SDK. It needs an Activity set in NCore and API level 19 or
 * higher. It serves one fingerprint and one iris device, and each capture waits for the SDK result
 * on a shared ConditionVariable.
 */
public class NDMZalraFen extends NDMModuleV1Impl {

	private static final String MODULE_NAME = "NDMZalraFen";
	private static final String MODULE_COPYRIGHT_YEARS = "2015-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final String PLUGIN_COMPONENT_CATEGORY = "Biometric scanner";
	private static final String NDM_CREDENCE_MAKE = "ZalraFen";
	private static final String PLUGIN_NAME = "ZalraFen";
	private static final String TAG = NDMZalraFen.class.getSimpleName();
	/**
	 * Checked against the SDK product name when a fingerprint result arrives, to choose 508 rather
	 * than 500 pixels per inch.
	 */
	protected static final String MODEL_CREDENCEONE = "Credence One";
	protected static final String MODEL_TRIDENT = "Trident";
	private static final boolean DEBUG = false;

	/**
	 * The single module instance, created lazily by moduleOf.
	 */
	private static NDMZalraFen instance = null;

	private LooperThread mThread;
	private HandlerThread apiThread;
	private List<NDMDevice> mDevices;

	/**
	 * Created closed in plugInternal. The SDK listener or the CANCEL handler opens it, and the
	 * capturing thread closes it again after it wakes, so the next capture blocks until its own
	 * result arrives.
	 */
	private ConditionVariable mSig;
	/**
	 * Written on the handler or SDK callback side and read by the capturing thread after mSig
	 * opens. It is volatile so the woken thread sees the value stored just before the signal
	 * opened.
	 */
	private volatile NBiometricStatus mListenerStatus;
	private volatile NImage mFPImage, mIrisLeft, mIrisRight;
	/**
	 * Size of the last successful fingerprint image. It stays 0 until the first grab succeeds, so
	 * the first capture has no blank preview image.
	 */
	private volatile int scannerImageWidth, scannerImageHeight;
	private BiometricsManager mSdkApi;
	private volatile boolean mApiInitialized = false;

	/**
	 * Synchronized, so concurrent first callers share one instance and receive its framework
	 * module.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMZalraFen();
		}
		return instance.getModule();
	}

	private NDMZalraFen() {

	}

	@Override
	protected void plugInternal(String arg0) {
		// The SDK manager is built from the NCore context cast to Activity on the API thread, so a
		// missing or non-Activity context is rejected here, before any thread is started.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (!(NCore.getContext() instanceof Activity)) {
			throw new IllegalArgumentException("ZalraFen module requires Activity to be set to NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}

		// mSig starts closed, so the first capture blocks until a result is signalled.
		mSig = new ConditionVariable();
		apiThread = new HandlerThread("th");
		apiThread.start();
		// The handler is bound to apiThread's looper, so handleMessage runs there in posting
		// order. Message 1 is INITIALIZE.
		mThread = new LooperThread(apiThread.getLooper());
		mThread.sendEmptyMessage(1);
	}

	@Override
	protected void unplugInternal() {
		// Message 2 is RELEASE. The handler checks mApiInitialized again before it finalizes the
		// SDK.
		if (mApiInitialized) {
			mThread.sendEmptyMessage(2);
		}
		if (null != apiThread) {
			// Messages already posted, the release among them, still run before the thread ends.
			apiThread.quitSafely();
			apiThread = null;
		}

	}

	@Override
	protected List<NDMDevice> updateDeviceListInternal() {
		// Rebuilds the reported list on each call. An uninitialized API, or an SDK with no
		// scanners, gives an empty list. When the framework holds no devices yet, new ones are
		// created. Otherwise each known device is kept if its id still matches the SDK id plus its
		// suffix, and replaced if not. For example, an SDK id "X1" gives "X1F" and "X1I".
		if (null == mDevices) {
			mDevices = new ArrayList<NDMDevice>();
		}
		mDevices.clear();

		if (mApiInitialized && (mSdkApi.hasIrisScanner() || mSdkApi.hasFingerprintScanner())) {
			if (getDevices().isEmpty()) {
				if (mSdkApi.hasFingerprintScanner()) {
					NDMDevice device = new NDMZalraFenFScannerDevice(mSdkApi.getDeviceId_2().concat("F"));
					((NDMZalraFenFScannerDevice) device).setDeviceModel(mSdkApi.getProductName());
					mDevices.add(device);
				}
				if (mSdkApi.hasIrisScanner()) {
					mDevices.add(new NDMZalraFenIrisScannerDevice(mSdkApi.getDeviceId_2().concat("I")));
				}

			}
			for (NDMDevice ndmDevice : getDevices()) {
				if (ndmDevice instanceof NDMZalraFenFScannerDevice) {
					if (mSdkApi.hasFingerprintScanner()) {
						// A changed SDK device id means a different unit, so a new fingerprint
						// device replaces the old one.
						if ((((NDMZalraFenDevice) ndmDevice).id).equals(mSdkApi.getDeviceId_2().concat("F"))) {
							mDevices.add(ndmDevice);
						} else {
							NDMDevice device = new NDMZalraFenFScannerDevice(mSdkApi.getDeviceId_2().concat("F"));
							((NDMZalraFenFScannerDevice) device).setDeviceModel(mSdkApi.getProductName());
							mDevices.add(device);
						}
					}
				}
				if (ndmDevice instanceof NDMZalraFenIrisScannerDevice) {
					if (mSdkApi.hasIrisScanner()) {
						if ((((NDMZalraFenDevice) ndmDevice).id).equals(mSdkApi.getDeviceId_2().concat("I")))
							mDevices.add(ndmDevice);
						else
							mDevices.add(new NDMZalraFenIrisScannerDevice(mSdkApi.getDeviceId_2().concat("I")));
					}
				}
			}
		}
		return mDevices;
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position,
			NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images,
			int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		NDMZalraFenFScannerDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenFScannerDevice.class);

		// Only automatic capture exists, and the device must be idle. Both checks happen before
		// any state is touched.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		if (mDevice.isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

		NBiometricStatus result = NBiometricStatus.OBJECT_NOT_FOUND;
		NImage image = null;

		// A device with no size of its own takes the last captured size. If both are 0, image
		// stays null and the first preview gets no image.
		if (mDevice.imageWidth == 0)
			mDevice.imageWidth = scannerImageWidth;
		if (mDevice.imageHeight == 0)
			mDevice.imageHeight = scannerImageHeight;

		if (mDevice.imageWidth > 0 && mDevice.imageHeight > 0) {
			// One byte per pixel, filled white, with stride equal to the width. For example,
			// 400x500 gives a 200000-byte blank 8-bit grayscale preview.
			byte[] bmpImg = new byte[mDevice.imageWidth * mDevice.imageHeight];
			Arrays.fill(bmpImg, (byte) 0xFF);
			image = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, mDevice.imageWidth, mDevice.imageHeight, mDevice.imageWidth,
					NBuffer.fromArray(bmpImg), 0, 0, mDevice.imageWidth, mDevice.imageHeight);
		}
		// An early preview with OBJECT_NOT_FOUND shows the blank frame before the scan starts.
		preview.preview(mDevice, captureInfo, image, result, pParam);
		// cancelBiometricDevice waits on this same lock to learn that the capture has finished.
		synchronized (mDevice.captureEvent) {
			result = NBiometricStatus.NONE;
			captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", false);
			try {
				mDevice.isCapturing = true;
				mDevice.pCaptureParam = pParam;
				// Plain impressions map to SINGLE_FINGER and rolled impressions to
				// ROLL_SINGLE_FINGER. Any other impression keeps SINGLE_FINGER. A two-finger
				// position overrides both and gives TWO_FINGERS.
				Biometrics.ScanType type = ScanType.SINGLE_FINGER;
				if (impressionType == NFImpressionType.LIVE_SCAN_PLAIN) {
					type = ScanType.SINGLE_FINGER;
				} else if (impressionType == NFImpressionType.LIVE_SCAN_ROLLED) {
					type = ScanType.ROLL_SINGLE_FINGER;
				}
				if (position.isTwoFingers()) {
					type = ScanType.TWO_FINGERS;
				}

				// Message 3 is GRAB_FINGERPRINT. The thread blocks until the listener or a CANCEL
				// message opens mSig, then closes it so later captures wait again.
				mThread.obtainMessage(3, type).sendToTarget();
				mSig.block();
				mSig.close();
				// Statuses other than these three leave result at NONE.
				if (mListenerStatus == NBiometricStatus.CANCELED) {
					result = NBiometricStatus.CANCELED;
				} else if (mListenerStatus == NBiometricStatus.OK) {
					result = NBiometricStatus.OK;
					image = mFPImage;
				} else if (mListenerStatus == NBiometricStatus.CAPTURE_ERROR) {
					result = NBiometricStatus.CAPTURE_ERROR;
				}

				// The final preview callback may replace the status that is returned.
				result = preview.preview(mDevice, captureInfo, image, result, pParam);

			} catch (Exception e) {
			} finally {
				// On OK, the image handle is referenced for the caller. Otherwise images[0] is set
				// to null. An exception thrown inside try leaves result as last assigned.
				if (result == NBiometricStatus.OK)
					NObject.ref(image.getHandle());
				else
					image = null;

				images[0] = image;
				mDevice.isCapturing = false;
			}
		}

		return result;
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] arMissingPositions,
			boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength, IntByReference pImageCount,
			NDMInterfaceV1.IrisScannerPreview preview, Pointer pParam) {
		NDMZalraFenIrisScannerDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenIrisScannerDevice.class);
		NBiometricStatus result = NBiometricStatus.NONE;

		if (!automatic)
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");

		if (mDevice.isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

		synchronized (mDevice.captureEvent) {
			mDevice.isCapturing = true;
			mDevice.pCaptureParam = pParam;

			try {
				Biometrics.EyeSelection eyeSelection = EyeSelection.BOTH_EYES;
				// The missing positions are removed from the requested position. One remaining
				// part selects that eye, and two select both. For two parts, each attribute's
				// image index follows the output order used below: right at 0, left at 1. Any
				// other count is rejected.
				NEPosition[] positions = position.getAvailableParts(arMissingPositions);
				if (positions.length == 1) {
					switch (positions[0]) {
					case LEFT:
						eyeSelection = EyeSelection.LEFT_EYE;
						break;
					case RIGHT:
						eyeSelection = EyeSelection.RIGHT_EYE;
						break;
					default:
						throw new AssertionError("Incorrect position.");
					}
				} else if (positions.length == 2) {
					eyeSelection = EyeSelection.BOTH_EYES;
					for (NEAttributes attributes : objects) {
						switch (attributes.getPosition()) {
						case RIGHT:
							attributes.setImageIndex(0);
							break;
						case LEFT:
							attributes.setImageIndex(1);
							break;
						default:
							throw new AssertionError("Incorrect position.");
						}
					}
				} else {
					throw new UnsupportedOperationException();
				}
				// The caller's image array length must equal the number of eyes that will be
				// captured.
				if (positions.length != imagesLength) {
					throw new IllegalArgumentException("Invalid length of images");
				}

				// Message 4 is GRAB_IRIS. It uses the same block-then-close handshake on mSig as
				// fingerprint capture.
				mThread.obtainMessage(4, eyeSelection).sendToTarget();
				mSig.block();
				mSig.close();
				if (mListenerStatus == NBiometricStatus.CANCELED) {
					result = NBiometricStatus.CANCELED;
					pImageCount.setValue(0);

				} else if (mListenerStatus == NBiometricStatus.OK) {
					result = NBiometricStatus.OK;
					// An image is stored, and pImageCount is set, only when every eye the
					// selection requires came back non-null.
					if ((eyeSelection == EyeSelection.LEFT_EYE) && (mIrisLeft != null)) {
						images[0] = mIrisLeft;
						pImageCount.setValue(1);
					}
					if ((eyeSelection == EyeSelection.RIGHT_EYE) && (mIrisRight != null)) {
						images[0] = mIrisRight;
						pImageCount.setValue(1);
					}
					if ((eyeSelection == EyeSelection.BOTH_EYES) && (mIrisRight != null) && (mIrisLeft != null)) {
						images[0] = mIrisRight;
						images[1] = mIrisLeft;
						pImageCount.setValue(2);
					}
				} else if (mListenerStatus == NBiometricStatus.CAPTURE_ERROR) {
					result = NBiometricStatus.CAPTURE_ERROR;
				}
				result = preview.preview(mDevice, captureInfo, images, result, pParam);
			} catch (Exception e) {
			} finally {
				// Each non-null output image is referenced for the caller only on OK.
				if (result == NBiometricStatus.OK)
					for (NImage image : images) {
						if (image != null)
							NObject.ref(image.getHandle());
					}
				mDevice.isCapturing = false;
			}
		}

		return result;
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
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		NDMZalraFenDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenDevice.class);
		EnumSet<NDeviceType> result = mDevice.getDeviceType();

		return result;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		String result = NDM_CREDENCE_MAKE;
		return result;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMZalraFenDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenDevice.class);
		// A cancel acts only if the caller's parameter matches the one recorded when the capture
		// started and the device is still capturing. Message 5 is CANCEL.
		if (mDevice.pCaptureParam != null) {
			if (mDevice.pCaptureParam.equals(pParam)) {
				if (mDevice.isCapturing()) {
					mThread.sendEmptyMessage(5);
					// The woken capture closes the signal again, so the end of the capture is
					// awaited on its lock instead.
					synchronized (mDevice.captureEvent) {
					}
				}
			}
		}
	}

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		NDMZalraFenIrisScannerDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenIrisScannerDevice.class);
		NEPosition[] result = mDevice.getSupportedPositions();

		return result;
	}

	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		NDMZalraFenFScannerDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenFScannerDevice.class);
		NFPosition[] result = mDevice.getSupportedPositions();

		return result;
	}

	/** get supported impressions by zalraFen device **/
	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		NDMZalraFenFScannerDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenFScannerDevice.class);
		NFImpressionType[] result = mDevice.getSupportedImpressionTypes();

		return result;
	}

	@Override
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		EnumSet<NDeviceType> result = EnumSet.of(NDeviceType.FSCANNER, NDeviceType.IRIS_SCANNER, NDeviceType.CAMERA);
		return result;
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMZalraFenDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenDevice.class);
		String result = mDevice.id;

		return result;
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMZalraFenDevice mDevice = NDMDevice.fromHandle(pDevice, NDMZalraFenDevice.class);
		String result = mDevice.displayName;

		return result;
	}

	@Override
	protected void free(NDMDevice device) {
		// Only this module's device type can be freed here. Any other device type is rejected.
		if (device instanceof NDMZalraFenDevice) {
			((NDMZalraFenDevice) device).free();
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Runs every SDK call on apiThread. The message numbers below are the literals posted by the
	 * module methods.
	 */
	class LooperThread extends Handler {
		private static final int INITIALIZE = 1;
		private static final int RELEASE = 2;
		private static final int GRAB_FINGERPRINT = 3;
		private static final int GRAB_IRIS = 4;
		private static final int CANCEL = 5;

		LooperThread(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELEASE:
				// Finalizing clears the flag and the manager, so later grab and cancel messages
				// skip the SDK.
				if (mApiInitialized) {
					mSdkApi.finalizeBiometrics(true);
					mApiInitialized = false;
					mSdkApi = null;
				}
				break;
			case INITIALIZE:
				// The callback marks the API ready and refreshes the device list, and that refresh
				// is what first builds the devices.
				mSdkApi = new BiometricsManager((Activity) NCore.getContext());
				try {
					mSdkApi.initializeBiometrics(new OnInitializedListener() {
						@Override
						public void onInitialized(ResultCode resultCode, String errorMessage, String debugMessage) {
							mApiInitialized = true;
							updateDeviceList();
						}

					});
				} catch (Exception e) {
				}
				break;

			case GRAB_FINGERPRINT:
				final ScanType scanType = (ScanType) msg.obj;
				if (!mApiInitialized) {
					break;
				}
				// Cleared before the grab, so the capturing thread never reads a status or image
				// left by an earlier capture.
				mListenerStatus = NBiometricStatus.NONE;
				mFPImage = null;
				mSdkApi.grabFingerprint(scanType, new OnFingerprintGrabbedFullListener() {
					@Override
					public void onFingerprintGrabbed(ResultCode resultCode, Bitmap scannedImage, Bitmap finger1Image, Bitmap finger2Image,
							byte[] wsqData, byte[] wsqFinger1, byte[] wsqFinger2, String filePath, String finger1FilePath,
							String finger2FilePath, String errorMessage) {
						if (resultCode == ResultCode.OK) {
							// The bitmap size is saved for later blank previews. The status is
							// stored before mSig opens, so the woken capture sees it.
							mFPImage = NImage.fromBitmap(scannedImage);
							scannerImageWidth = mFPImage.getWidth();
							scannerImageHeight = mFPImage.getHeight();

							mListenerStatus = NBiometricStatus.OK;
							if (mSdkApi.getProductName().contains(MODEL_CREDENCEONE)) {
								mFPImage.setVertResolution(508);
								mFPImage.setHorzResolution(508);
							} else {
								mFPImage.setVertResolution(500);
								mFPImage.setHorzResolution(500);
							}
							mSig.open();
						} else if (resultCode == ResultCode.FAIL) {
							// On FAIL, the SDK capture is cancelled and CAPTURE_ERROR is reported
							// to the waiting capture.
							mSdkApi.cancelCapture();
							mListenerStatus = NBiometricStatus.CAPTURE_ERROR;
							mSig.open();
						}
					}

					@Override
					public void onCloseFingerprintReader(ResultCode resultCode, CloseReasonCode closeReasonCode) {
					}
				});
				break;

			case GRAB_IRIS:
				final EyeSelection eyeSelection = (EyeSelection) msg.obj;

				// Cleared even when the API is not initialized, so an earlier capture's irises are
				// never returned.
				mIrisRight = null;
				mIrisLeft = null;

				if (!mApiInitialized)
					break;

				mListenerStatus = NBiometricStatus.NONE;

				mSdkApi.captureIrises(eyeSelection, new OnIrisesCapturedListener() {
					@Override
					public void onIrisesCaptured(ResultCode resultCode, Bitmap leftIrisImage, Bitmap rightIrisImage, String leftIrisFilePath,
							String rightIrisFilePath, String errorMessage) {
						if (resultCode == ResultCode.OK) {
							// Only requested eyes with a returned bitmap are kept, each converted
							// to 8-bit grayscale.
							if (eyeSelection != EyeSelection.LEFT_EYE && rightIrisImage != null) {
								mIrisRight = NImage.fromBitmap(rightIrisImage);
								mIrisRight = NImage.fromImage(NPixelFormat.GRAYSCALE_8U, 0, mIrisRight);
							}
							if (eyeSelection != EyeSelection.RIGHT_EYE && leftIrisImage != null) {
								mIrisLeft = NImage.fromBitmap(leftIrisImage);
								mIrisLeft = NImage.fromImage(NPixelFormat.GRAYSCALE_8U, 0, mIrisLeft);
							}
							mListenerStatus = NBiometricStatus.OK;
							mSig.open();
						} else if (resultCode == ResultCode.FAIL) {
							mSdkApi.cancelCapture();
							mListenerStatus = NBiometricStatus.CAPTURE_ERROR;
							mSig.open();
						}
					}

					@Override
					public void onCloseIrisScanner(ResultCode resultCode, CloseReasonCode closeReasonCode) {
					}
				});
				break;
			case CANCEL:
				// The signal opens whether or not the API is initialized, so a blocked capture
				// always wakes. CANCELED is stored only when the SDK exists.
				if (mApiInitialized) {
					mListenerStatus = NBiometricStatus.CANCELED;
					mSdkApi.cancelCapture();
				}
				mSig.open();
				break;

			default:
				// Any message number outside the five constants is a programming error.
				throw new AssertionError("Unrecognised handler message");
			}
		}
	}
}
