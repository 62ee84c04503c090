/*
 * Exposes a fingerprint scanner from the Pelnofen SDK to the device framework on Android.
 * plugInternal() checks the context and API level and then triggers updateDeviceListInternal(),
 * which wraps the SDK scanner in a single NDMPelnofenDevice the first time it succeeds.
 * captureFScanner() powers the scanner on and polls frames until one passes the quality limit or
 * the preview callback returns a final status, then powers off in its finally block. Nonzero SDK
 * codes go through setError(), which records them as the last error and throws.
 */
package com.pelnenor.devices.fscanners.pelnofen;

import android.os.Build;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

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
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Device module for Pelnofen fingerprint scanners on Android. moduleOf() creates its single instance
 * lazily.
 */
@SuppressWarnings("unused")
public final class NDMPelnofen extends NDMModuleV1Impl {

	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final String MODULE_NAME = "NDMPelnofen";
	private static final String MODULE_COPYRIGHT_YEARS = "2017-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final String PLUGIN_NAME = "Pelnofen";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String NDM_PELNOFEN_MAKE = "Pelnofen";

	private static final boolean DEBUG = false;
	private static final String TAG = NDMPelnofen.class.getSimpleName();

	/**
	 * Size and pixels of the last frame read from the SDK; these live on the module, not the
	 * device, so every capture call shares them.
	 */
	private int mImageWidth;
	private int mImageHeight;
	private FingerprintImage mFingerprintImage;
	private byte[] mRawImage;

	private static NDMPelnofen instance;

	private volatile boolean isCapturing = false;
	/**
	 * A frame counts as captured only when the quality score is strictly above this: 61 passes, 60
	 * does not.
	 */
	private static final int QUALITY_LIMIT = 60;
	/**
	 * Module-wide result of the current capture; captureFScanner() resets it to null at the start.
	 */
	private volatile NBiometricStatus status;
	/**
	 * Set when a frame passes the quality limit; the same loop pass turns it into OK and clears
	 * it.
	 */
	private boolean mIsCaptured = false;
	/**
	 * Set once a scanner wrapper exists or once probing the SDK threw. While it is set,
	 * updateDeviceListInternal() reuses the current list instead of probing; unplugInternal()
	 * clears it.
	 */
	private boolean mPelnofenInitialized = false;

	private NDMPelnofen() {
	}

	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMPelnofen();
		}
		return instance.getModule();
	}

	/**
	 * Zero returns quietly; any other code becomes the last error and is thrown.
	 */
	private void setError(int errCode) throws ExternalException {
		if (errCode != 0) {
			ExternalException ex = new ExternalException(errCode, getErrorMessage(errCode));
			NError.setLast(ex);
			throw ex;
		}
	}

	/**
	 * Maps Pelnofen result codes to text. Codes not listed get a message that contains the number.
	 */
	private String getErrorMessage(int code) {
		// For example, -1004 yields "Timeout", while -1234 matches no branch and yields the
		// formatted message containing -1234.
		String msg;

		/* Error code of operator */
		if (code == 0) {
			msg = "Operation success";
		} else if (code == -1000) {
			msg = "Operation failure";
		} else if (code == -1001) {
			msg = "Device connect error";
		} else if (code == -1002) {
			msg = "Device busy";
		} else if (code == -1003) {
			msg = "Device not open";
		} else if (code == -1004) {
			msg = "Timeout";
		} else if (code == -1005) {
			msg = "Unauthorised or null";
		} else if (code == -1006) {
			msg = "Parameter error";
		} else if (code == -1007) {
			msg = "Decoding error";
		} else if (code == -1008) {
			msg = "Initialization error";
		} else if (code == -1009) {
			msg = "Unknown error";
		} else if (code == -1010) {
			msg = "Unsupport";
		} else if (code == -1011) {
			msg = "Memory is not enough";
		} else if (code == -1012) {
			msg = "Device not found";
		} else if (code == -1013) {
			msg = "Device reopen";
		} else if (code == -2005) {
			msg = "No finger";
		}

		/* Algorithm errors */
		else if (code == 0) {
			msg = "Algorithm operation success";
		} else if (code == -2000) {
			msg = "Algorithm initialization failure";
		} else if (code == -2001) {
			msg = "Wrong feature format";
		} else if (code == -2002) {
			msg = "Bad image quality";
		} else if (code == -2003) {
			msg = "Not the same fingerprint";
		} else if (code == -2004) {
			msg = "1:1 verify score is low or three fingerprint are not matched when making tempate";
		} else if (code == -2005) {
			msg = "No finger when inputting image";
		} else if (code == -2006) {
			msg = "No match result in 1:N identify";
		} else if (code == -2007) {
			msg = "Specified ID crossing line (<0 or >= max capacity of database)";
		} else if (code == -2010) {
			msg = "Can't find algorithm database";
		} else if (code == -2011) {
			msg = "Algorithm database is not initialized";
		} else if (code == -2012) {
			msg = "Algorithm database is initialized again";
		} else if (code == -2013) {
			msg = "Specified ID is enrolled";
		} else if (code == -2014) {
			msg = "Specified ID is not enrolled";
		} else {
			msg = String.format("Unknown Pelnofen API error occurred: Error code is %d", code);
		}
		return msg;
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}

		NDMPelnofenDevice d = (NDMPelnofenDevice) value;
		// Order matters: cancel() blocks until any matching capture ends, the scanner is closed
		// and powered off while its handle is still set, and only then is the handle dropped and
		// the algorithm library shut down.
		cancel(d, d.pCaptureParam);
		d.closeAndPowerOff();
		d.setScanner(null);
		int errCode = Bione.exit();
		setError(errCode);
	}

	@Override
	protected void plugInternal(String directory) {
		// Both checks run before any SDK call, so a missing context or an API level below 19 fails
		// before the scanner is touched.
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
		// Clearing the flag lets the next device-list update probe the SDK again.
		mPelnofenInitialized = false;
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
		List<NDMDevice> list = new ArrayList<NDMDevice>();
		FingerprintScanner scanner = null;

		// When a scanner was already set up or a capture is running, the current device list is
		// returned instead of asking the SDK again.
		if (isCapturing || mPelnofenInitialized) {
			list = getDevices();
		} else {
			try {
				scanner = FingerprintScanner.getInstance(NCore.getContext());
			} catch (Throwable th) {
				// A throw from the SDK also sets the flag, so the probe is not retried until
				// unplug; the error is kept as the last error and an empty list is returned.
				mPelnofenInitialized = true;
				NError.setLast(th);
			}
			// The constructor powers the scanner on and reads its serial, so a failure there
			// escapes this method.
			if (scanner != null && !mPelnofenInitialized) {
				list.add(new NDMPelnofenDevice(scanner));
				mPelnofenInitialized = true;
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMPelnofenDevice d = NDMDevice.fromHandle(pDevice, NDMPelnofenDevice.class);
		// The id is the plugin name plus the serial, e.g. "Pelnofen 12345". An empty serial leaves a
		// trailing space.
		return String.format("%s %s", PLUGIN_NAME, d.getDeviceId());
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		return NDM_PELNOFEN_MAKE;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_PELNOFEN_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMPelnofenDevice d = NDMDevice.fromHandle(pDevice, NDMPelnofenDevice.class);
		cancel(d, pParam);
	}

	@SuppressWarnings("unchecked")
	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
	}

	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		NDMPelnofenDevice d = NDMDevice.fromHandle(pDevice, NDMPelnofenDevice.class);
		return d.getSupportedPositions();
	}

	/**
	 * Acts only while the device is capturing and pParam is the capture's handle or equal to it
	 * (null matches null). After setting the flag it waits on captureEvent, which
	 * captureFScanner() holds for the whole capture. So cancel() returns only after that capture
	 * has left its block, and it resets the flag so the next capture starts clear.
	 */
	private void cancel(NDMPelnofenDevice device, Pointer pParam) {
		if (device.isCapturing) {
			if (pParam == device.pCaptureParam || (pParam != null && pParam.equals(device.pCaptureParam))) {
				device.cancelCapturing = true;
				synchronized (device.captureEvent) {
					device.cancelCapturing = false;
				}
			}
		}
	}

	/**
	 * Clears the capturing flag before power-off, so a later cancel() no longer matches this
	 * capture.
	 */
	private void finishCapture(NDMPelnofenDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		device.isCapturing = false;
		device.closeAndPowerOff();
	}

	@SuppressWarnings("unchecked")
	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position,
			NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength,
			NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		NDMPelnofenDevice device = NDMDevice.fromHandle(pDevice, NDMPelnofenDevice.class);

		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		if (isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

		// Holding this lock for the whole capture is what makes cancel() wait for the capture to
		// finish.
		synchronized (device.captureEvent) {
			NImage image = null;
			// With status null, an exception before the first pass leaves the finally block
			// returning no image.
			status = null;
			try {
				// If opening fails, the exception skips the flag and parameter setup below, so
				// cancel() never matches this call.
				device.powerOnAndOpen();
				device.isCapturing = true;
				device.pCaptureParam = pParam;
				captureInfo.setProperty("Fingers.PerformDetection", true);
				// Placeholder shown until a real frame arrives: 320x480 pixels, 8-bit grayscale,
				// all 0xFF (white), with a row stride of 320 bytes.
				byte[] data = new byte[320 * 480];
				Arrays.fill(data, (byte) 0xFF);
				image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, 320, 480, 0, 320, ByteBuffer.wrap(data));
				image.setHorzResolution(device.getHorzResolution());
				image.setVertResolution(device.getVertResolution());
				do {
					// cancel() sets this from another thread; the loop reads it once per pass.
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						// Default for a pass that gets no frame or only a frame at or below the
						// quality limit.
						status = NBiometricStatus.OBJECT_NOT_FOUND;
						if (!mIsCaptured) {
							mFingerprintImage = null;
							device.prepare();
							Result ret = device.capture();
							// -2005: no finger on the scanner yet, keep polling
							if (ret.error != -2005) {
								setError(ret.error);
							}
							// Reached only on success or -2005, since any other code has already
							// thrown; in that case finish() is skipped and the finally block
							// powers off.
							device.finish();
							// When the result carries no image, the processing below is skipped
							// and the loop polls again.
							mFingerprintImage = (FingerprintImage) ret.data;
							if (mFingerprintImage != null) {
								if (mRawImage != null) {
									mRawImage = null;
								}
								// A feature-extraction error ends the capture through setError()
								// before quality is read.
								ret = Bione.extractFeature(mFingerprintImage);
								setError(ret.error);
								int quality = Bione.getFingerprintQuality(mFingerprintImage);
								// Frames at or below the limit still replace the preview image but
								// keep the loop polling.
								if (quality > QUALITY_LIMIT) {
									mIsCaptured = true;
								}
								mRawImage = mFingerprintImage.raw;
								mImageWidth = mFingerprintImage.width;
								mImageHeight = mFingerprintImage.height;
								// The previous image, first the white placeholder, is disposed
								// before it is replaced.
								if (image != null) {
									image.dispose();
								}
								// The row stride equals the width, so 256 pixels wide means 256
								// bytes per row; ByteBuffer.wrap shares mRawImage rather than
								// copying it.
								image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, mImageWidth, mImageHeight, 0, mImageWidth, ByteBuffer.wrap(mRawImage));
								image.setHorzResolution(device.getHorzResolution());
								image.setVertResolution(device.getVertResolution());
							}
						}
						// Turns a good frame into OK for this pass and clears the flag, so a later
						// pass captures a fresh frame.
						if (mIsCaptured) {
							mIsCaptured = false;
							status = NBiometricStatus.OK;
						}
						// The callback sees every pass, including OBJECT_NOT_FOUND ones, and its
						// returned status decides whether the loop ends; if it returns a non-final
						// status after OK, polling continues.
						status = preview.preview(device, captureInfo, image, status, pParam);
					}
				} while (!status.isFinal());
			} finally {
				// Only an OK result hands back an image, with an extra reference added to its
				// handle. Any other outcome, including an exception, puts null in images[0].
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				finishCapture(device);
				device.isCapturing = false;
			}
		}
		return status;
	}

	/**
	 * One Pelnofen scanner, fixed at 500 dpi in both directions. The constructor powers it on and
	 * uses its serial number as the id.
	 */
	private final class NDMPelnofenDevice extends NDMDevice {

		private static final String TAG = "NDMPelnofenDevice";
		private final String mDeviceId;
		private final NFPosition[] mSupportedPositions;
		private FingerprintScanner mScanner;

		private static final int HORIZONTAL_RESOLUTION = 500;
		private static final int VERTICAL_RESOLUTION = 500;

		private final int mHorzResolution = HORIZONTAL_RESOLUTION;
		private final int mVertResolution = VERTICAL_RESOLUTION;

		/**
		 * Written by cancel() on another thread and read by the capture loop on each pass.
		 */
		private volatile boolean cancelCapturing;
		private volatile boolean isCapturing;

		/**
		 * Parameter of the capture in progress; cancel() compares its argument with this one.
		 */
		private Pointer pCaptureParam;

		private Object captureEvent;
		/**
		 * Starts true so the first powerOnAndOpen() really powers on. The two power methods flip
		 * it under powerLock, so repeated calls to either one do nothing.
		 */
		private Boolean powerOffWasCalled = true;
		private final Object powerLock = new Object();

		private NDMPelnofenDevice(FingerprintScanner scanner) {
			mScanner = scanner;
			this.powerOnAndOpen();

			// The serial is read after power-on. A null serial gives an empty id, and equals()
			// then matches any other device that also has no serial.
			final Result snResult = mScanner.getSN();
			mDeviceId = (snResult.data != null) ? snResult.data.toString() : "";
			mSupportedPositions = new NFPosition[] { NFPosition.UNKNOWN, NFPosition.RIGHT_THUMB, NFPosition.RIGHT_INDEX_FINGER,
					NFPosition.RIGHT_MIDDLE_FINGER, NFPosition.RIGHT_RING_FINGER, NFPosition.RIGHT_LITTLE_FINGER, NFPosition.LEFT_THUMB,
					NFPosition.LEFT_INDEX_FINGER, NFPosition.LEFT_MIDDLE_FINGER, NFPosition.LEFT_RING_FINGER, NFPosition.LEFT_LITTLE_FINGER };
			captureEvent = new Object();
			// Marking the module initialized here keeps updateDeviceListInternal() from building a
			// second wrapper.
			mPelnofenInitialized = true;
		}

		private void powerOnAndOpen() {
			synchronized (powerLock) {
				if (mScanner != null) {
					// The flag is cleared before powerOn(), so if power-on or open throws, the
					// device still counts as on and closeAndPowerOff() will try to close it.
					if (powerOffWasCalled) {
						powerOffWasCalled = false;
						int errCode = mScanner.powerOn();
						setError(errCode);
						errCode = mScanner.open();
						setError(errCode);
					}
				}
			}
		}

		private void closeAndPowerOff() {
			synchronized (powerLock) {
				if (mScanner != null) {
					// The flag is set only after close() succeeds, so a failed close leaves it
					// false and the next call tries again.
					if (!powerOffWasCalled) {
						int errCode = mScanner.close();
						setError(errCode);
						powerOffWasCalled = true;
						errCode = mScanner.powerOff();
						setError(errCode);
					}
				}
			}
		}

		private void prepare() {
			if (mScanner != null) {
				int errCode = mScanner.prepare();
				setError(errCode);
			}
		}

		private void finish() {
			if (mScanner != null) {
				int errCode = mScanner.finish();
				setError(errCode);
			}
		}

		/**
		 * Returns null when no scanner handle is set, as after free().
		 */
		private Result capture() {
			if (mScanner != null) {
				return mScanner.capture();
			}
			return null;
		}

		@Override
		public int hashCode() {
			// The hash uses the serial string's hash. equals
			// compares the serial strings.
			final int prime = 31;
			int result = 1;
			// With prime 31 and a start of 1, an empty serial hashes to 31 * 1 + 0 = 31.
			result = prime * result + mDeviceId.hashCode();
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
			NDMPelnofenDevice other = (NDMPelnofenDevice) obj;
			if (!mDeviceId.equals(other.mDeviceId)) {
				return false;
			}
			return true;
		}

		/**
		 * Passing null, as free() does, turns the power, prepare and finish methods into no-ops
		 * and makes capture() return null.
		 */
		public void setScanner(FingerprintScanner scanner) {
			mScanner = scanner;
		}

		public String getDeviceId() {
			return mDeviceId;
		}

		public int getHorzResolution() {
			return mHorzResolution;
		}

		public int getVertResolution() {
			return mVertResolution;
		}

		/**
		 * The internal array itself is returned, so writes to it by a caller change what later
		 * calls return.
		 */
		public NFPosition[] getSupportedPositions() {
			return mSupportedPositions;
		}

	}
}
