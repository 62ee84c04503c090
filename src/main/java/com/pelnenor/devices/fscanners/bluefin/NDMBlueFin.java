/*
 * Exposes bonded Bluetooth BlueFin fingerprint scanners as finger-scanner devices through one
 * module instance, and runs automatic captures over a single shared BlueFinConnection.
 * plugInternal checks the environment and then refreshes the device list, which keeps existing
 * wrappers for devices that are still bonded. captureFScanner opens the connection lazily through
 * init and polls the scanner every four seconds. Each frame goes to the preview callback until the
 * callback or a cancel yields a final status, and finishCapture then closes the connection.
 * isCapturing, set under the class lock, allows one capture at a time, and cancel coordinates with
 * a running capture through the device's captureEvent lock.
 */
package com.pelnenor.devices.fscanners.bluefin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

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
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Front end class to {@linkplain NModule}. */
public final class NDMBlueFin extends NDMModuleV1Impl {

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "BlueFin";
	private static final String MODULE_NAME = "NdmBlueFin";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";

	private static final String NDM_BLUEFIN_MAKE = "BlueFin";

	/**
	 * Created lazily by the synchronized moduleOf, so concurrent first calls still build one
	 * instance.
	 */
	private static NDMBlueFin instance;

	/**
	 * Shared by every device wrapper and open only while a capture runs, because finishCapture
	 * closes it and sets it back to null.
	 */
	private BlueFinConnection connection;

	/**
	 * Volatile so that cancel and updateDeviceListInternal on other threads see a capture that
	 * another thread started.
	 */
	private volatile boolean isCapturing;

	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMBlueFin();
		}
		return instance.getModule();
	}

	private NDMBlueFin() {
	}

	/**
	 * Discovery is cancelled before connecting because an active Bluetooth discovery slows
	 * connections; an existing connection is reused as is.
	 */
	private void init(NDMBlueFinDevice wrapper) throws Exception {
		if (connection == null) {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			connection = new BlueFinConnection(wrapper.device);
		}
	}

	/**
	 * Clearing isCapturing last means a new capture cannot start until the connection has been
	 * closed and dropped.
	 */
	private void finishCapture(NDMBlueFinDevice wrapper) {
		if (wrapper == null) {
			throw new NullPointerException("device");
		}
		if (connection != null) {
			connection.close();
			connection = null;
		}
		isCapturing = false;
	}

	/**
	 * Acts only while a capture runs and pParam matches the one that capture stored, by identity
	 * or equals, so a null pParam matches only a null stored value. The loop turns the flag into
	 * CANCELED, and because capture holds captureEvent until it returns, this call blocks until
	 * that capture has ended, possibly through a four-second sleep.
	 */
	private void cancel(NDMBlueFinDevice wrapper, Pointer pParam) {
		if (isCapturing && (pParam == wrapper.pCaptureParam || (pParam != null && pParam.equals(wrapper.pCaptureParam)))) {
			wrapper.cancelCapturing = true;
			// Waits until the running capture releases the lock, then resets the flag
			synchronized (wrapper.captureEvent) {
				wrapper.cancelCapturing = false;
			}
		}
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}

		NDMBlueFinDevice wrapper = (NDMBlueFinDevice) value;
		// Stops any capture still running on the device before it is released.
		cancel(wrapper, wrapper.pCaptureParam);
	}

	@Override
	protected void plugInternal(String encodedParameters) {
		// Each precondition fails fast with its own exception before the permission check and the
		// device scan.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API " + Build.VERSION_CODES.KITKAT);
		}
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			throw new UnsupportedOperationException("Device does not have bluetooth module");
		}
		NCore.checkPermission(Manifest.permission.BLUETOOTH);
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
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
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A disabled adapter yields an empty list.
		if (adapter.isEnabled()) {
			// While capturing, the current list is returned unchanged so that the wrapper in use
			// is neither replaced nor dropped.
			if (isCapturing) {
				return getDevices();
			}
			Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
			if (bondedDevices != null) {
				for (BluetoothDevice device : bondedDevices) {
					if (BlueFinConnection.isBlueFin(device)) {
						boolean exist = false;
						// An existing wrapper is reused so that handles callers already hold stay
						// valid. New wrappers are made only for newly bonded BlueFin devices, and
						// devices no longer bonded fall out of the list.
						for (NDMDevice comparingDevice : getDevices()) {
							if (!(comparingDevice instanceof NDMBlueFinDevice)) {
								continue;
							}
							if (device.equals(((NDMBlueFinDevice) comparingDevice).device)) {
								exist = true;
								list.add(comparingDevice);
								break;
							}
						}
						if (!exist) {
							list.add(new NDMBlueFinDevice(device));
						}
					}
				}
			}
		}
		return list;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMBlueFinDevice wrapper = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		return String.format("%s %s", wrapper.device.getName(), wrapper.device.getAddress());
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMBlueFinDevice wrapper = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		return wrapper.device.getName();
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_BLUEFIN_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMBlueFinDevice wrapper = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		cancel(wrapper, pParam);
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
	public NBiometricStatus captureFScanner(final Pointer pDevice, NObject captureInfo, final NFImpressionType impressionType,
			final NFPosition position, final NFPosition[] missingPositions, boolean automatic, final int timeoutMilliseconds,
			final NFAttributes[] objects, NImage[] images, final int imagesLength, final NDMInterfaceV1.FScannerPreview previewCallback,
			final Pointer pParam) {
		final NDMBlueFinDevice wrapper = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		NBiometricStatus status = NBiometricStatus.NONE;
		NImage image = null;

		// Both checks run before any lock is taken; the second one repeats inside the class lock.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		if (isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}
		// captureEvent is held for the whole capture, which is what lets cancel wait for it to
		// finish. The second isCapturing check, under the class lock, stops two threads that both
		// passed the first check.
		synchronized (wrapper.captureEvent) {
			boolean checkFingerDetect = false;
			captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", checkFingerDetect);
			synchronized (NDMBlueFin.class) {
				if (isCapturing) {
					throw new IllegalStateException("Scanner is already capturing");
				}
				isCapturing = true;
			}
			try {
				init(wrapper);
				wrapper.pCaptureParam = pParam;

				// The buffer is 256 × 360 = 92160 bytes, and filling it with 255 makes the first
				// preview a white frame before any scan.
				int size = 256 * 360;
				byte[] data = new byte[size];
				Arrays.fill(data, (byte) 255);
				image = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, 256, 360, 256, NBuffer.fromArray(data), 0, 1, 256, 358);
				image.setHorzResolution(508);
				image.setVertResolution(508);
				status = previewCallback.preview(wrapper, captureInfo, image, status, pParam);

				// On cancel the status is CANCELED and no preview is sent. Otherwise the status is
				// OBJECT_NOT_FOUND, or OK after a capture into data, and the callback's return
				// value decides whether the loop ends. Interrupting the sleep only shortens the
				// wait.
				while (true) {
					if (wrapper.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						if (!connection.isFingerprintPresent()) {
							status = NBiometricStatus.OBJECT_NOT_FOUND;
						} else {
							connection.capture(data);
							status = NBiometricStatus.OK;
						}

						status = previewCallback.preview(wrapper, captureInfo, image, status, pParam);
					}

					if (status.isFinal()) {
						break;
					}

					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) {
				// Status keeps whatever value it last had, so the finally block drops the image
				// unless the status was OK.
				NResult.check(NError.setLast(e));
			} finally {
				// Only an OK capture returns an image, and the extra reference on its handle
				// belongs to the caller. images needs at least one slot, since imagesLength is not
				// checked.
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				// Runs on every path, including exceptions, so the connection closes and
				// isCapturing resets.
				finishCapture(wrapper);
			}
		}
		return status;
	}

	/**
	 * Pairs a bonded Bluetooth device with its capture state. pCaptureParam identifies the running
	 * capture for cancel, captureEvent is the lock a capture holds, and the volatile
	 * cancelCapturing flag carries a cancel request into the capture loop.
	 */
	private final class NDMBlueFinDevice extends NDMDevice {

		private final BluetoothDevice device;

		private Pointer pCaptureParam;

		private Object captureEvent;

		private volatile boolean cancelCapturing;

		NDMBlueFinDevice(BluetoothDevice device) {
			this.device = device;
			this.captureEvent = new Object();
		}
	}
}
