/*
 * Exposes a Bluetooth fingerprint scanner as a device module: a lazily created singleton registers
 * with the framework, and scanners are added only through explicit connection by MAC address,
 * never by discovery. Plugging checks the Android context, API level and Bluetooth permission,
 * then starts an empty device list; connecting adds an NDMQuataNexDevice wrapping a SmufsBTDevice
 * to both that list and the framework. Capture powers the sensor, then loops over timed finger
 * scans and preview callbacks until the status is final. A capture holds the device's captureEvent
 * lock for its whole run, so cancel and free block on that lock until the loop exits.
 */
package com.pelnenor.devices.fscanners.quatanex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import com.pelnenor.beans.NCustomParameterDescriptor;
import com.pelnenor.beans.NParameterBag;
import com.pelnenor.beans.NParameterDescriptor;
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
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.NPropertyBag;
import com.quatanex.btsdk.FingerImage;
import com.quatanex.btsdk.SmufsBTDevice;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of Quatanex Device Manager.
 * 
 * <p><b>How to connect Quatanex scanner:</b>
 * The MAC address of the Bluetooth device has to be passed in the "Mac" connection parameter.
 * The use of {@link com.pelnenor.lang.NCore#setContext(Object) NCore.setContext()} is required.
 */
public class NDMQuataNex extends NDMModuleV1Impl {

	private static final String TAG = "NDMQuatanex";
	private static final boolean DEBUG = false;

	private static final String NDM_QUATANEX_MAKE = "Quatanex";

	private static final String MODULE_NAME         = "NdmQuatanex";
	private static final String MODULE_COPYRIGHT_YEARS = "2015-2018";
    private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
    private static final String PLUGIN_NAME = "Quatanex";
    
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	/**
	 * Times in milliseconds: the first wait after powering the sensor, the poll interval that
	 * follows it, and the timeout for each single finger scan.
	 */
	private static final int POWER_UP_TIME         = 1500;
	private static final int POWER_UP_RECHECK_CYCLE = 100;
	private static final int FINGER_SCAN_TIMEOUT   = 2000;

	/**
	 * Null until plugInternal runs and again after unplugInternal; connectToDevice and
	 * disconnectFromDevice keep it in step with the framework's device set.
	 */
	private List<NDMDevice> ndmQuataNexDevices = null;

	private static List<NParameterDescriptor> connectToDeviceParameters = null;

	private static NDMQuataNex instance;
    /**
     * Gets singleton instance of the module.
     * @return singleton instance of the module.
     */
    public static synchronized NModule moduleOf() {
        if (instance == null) {
        	instance = new NDMQuataNex();
        }
        return instance.getModule();
    }

    /**
     * Rebuilds the list on every call and overwrites the static field. "Mac" carries no
     * attributes, so it is the one required parameter; "Id" and "DisplayName" are optional.
     */
    private static List<NParameterDescriptor> getConnectToDeviceParametersInternal() {
        connectToDeviceParameters = new ArrayList<NParameterDescriptor>();
        connectToDeviceParameters.add(createDeviceCreateParameter("Mac", String.class, EnumSet.noneOf(NAttribute.class), null, null));
        connectToDeviceParameters.add(createDeviceCreateParameter("Id", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
        connectToDeviceParameters.add(createDeviceCreateParameter("DisplayName", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));

        return connectToDeviceParameters;
    }

    private static <E> NParameterDescriptor createDeviceCreateParameter(String name, Class<E> cls, EnumSet<NAttribute> attributes, E theDefaultValue, Map<String, E> theStdValues) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (cls == null) {
            throw new NullPointerException("cls");
        }
        // Stays null when no standard values are given, so the descriptor is built without a value
        // list.
        Map.Entry<String, Object>[] arStrValues = null;
        NType type = NType.toNativeType(cls, attributes, false);
        try {
            NValue defaultValue = NValue.fromClass(cls, theDefaultValue, attributes);
            try {
                if (theStdValues != null) {
                    Map<String, NValue> stdValues = new HashMap<String, NValue>();
                    for (Map.Entry<String, E> entry : theStdValues.entrySet()) {
                        NValue value = NValue.fromClass(cls, entry.getValue(), attributes);
                        stdValues.put(entry.getKey(), value);
                    }
                    arStrValues = stdValues.entrySet().toArray(new Map.Entry[stdValues.size()]);
                }
                // The native type and the default value are disposed in the finally blocks after
                // the descriptor is built, in reverse order of creation.
                return new NCustomParameterDescriptor(name, type, attributes, null, defaultValue, null, null, arStrValues, null);
            } finally {
                if (defaultValue != null) {
                    defaultValue.dispose();
                }
            }
        } finally {
            type.dispose();
        }
    }

	private static void check(Exception value) {
		// Records the exception as the last error and passes the result to NResult.check.
		NResult.check(NError.setLast(value));
	}

	private NDMQuataNex() {}

	private void warmUpScanner(NDMQuataNexDevice dev) {
		if (dev == null) {
			throw new IllegalArgumentException("NDMQuataNexDevice is null");
		}

		if (dev.device == null) {
			throw new IllegalArgumentException("SmufsBTDevice is not set");
		}

		// Only powers up when the sensor is off. It sleeps POWER_UP_TIME (1500 ms) once, then
		// polls every 100 ms until the SDK reports the sensor powered; if interrupted, it logs and
		// returns.
		if (!dev.device.getProperties().isSensorPowered) {
			try {
				dev.device.StartSensorPower();

				Thread.sleep(POWER_UP_TIME);

				while (!dev.device.getProperties().isSensorPowered) {
					Thread.sleep(POWER_UP_RECHECK_CYCLE);
				}
			} catch (InterruptedException e) {
				Log.i(TAG, e.toString(), e);
			}
		}
	}

    private void cancel(NDMQuataNexDevice deviceHandle, Pointer pParam) {
        // Matches only the parameter of the running capture, either the same reference or an equal
        // pointer; otherwise nothing happens.
        if (deviceHandle.isCapturing && (pParam == deviceHandle.pCaptureParam || (pParam != null && pParam.equals(deviceHandle.pCaptureParam)))) {
        	deviceHandle.cancelCapturing = true;

            // waits until the running capture releases the lock
            synchronized (deviceHandle.captureEvent) {
                // Cleared once the lock is won, after the capture loop has seen the flag and left,
                // so the next capture does not start out cancelled.
                deviceHandle.cancelCapturing = false;
            }
        }
    }

    @Override
	protected void plugInternal(String dbPath) {
		if(NCore.getContext() == null){
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
        }

		// KITKAT is API level 19; older platforms are rejected before any Bluetooth work.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API "+Build.VERSION_CODES.KITKAT);
        }

		NCore.checkPermission("android.permission.BLUETOOTH");

		// Starts empty: the refresh below just returns this list, so devices appear only through
		// connectToDevice.
		ndmQuataNexDevices = new ArrayList<NDMDevice>();
        updateDeviceList();
	}

    @Override
	protected void unplugInternal() {
		// Disposes every connected device before dropping the list.
		for (NDMDevice dev : ndmQuataNexDevices) {
			dev.dispose();
		}

		ndmQuataNexDevices = null;
	}

    @Override
    protected void free(NDMDevice value) {
    	if  (null == value) {
            throw new NullPointerException("value");
        }

    	NDMQuataNexDevice deviceHandle = (NDMQuataNexDevice)value;
    	// Stops any capture made with this device's own capture parameter, which blocks until its
    	// loop exits, before the sensor is switched off.
    	cancel(deviceHandle, deviceHandle.pCaptureParam);

		if (deviceHandle != null && deviceHandle.device != null && deviceHandle.device.getProperties().isSensorPowered) {
			deviceHandle.device.CloseSensorPower();
		}
	}

	@Override
	protected List<NDMDevice> updateDeviceListInternal() {
		return ndmQuataNexDevices;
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
    public NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) throws Exception {
    	NDMQuataNexDevice dev = null;
        boolean disconnect = true;
    	
		// Unknown parameter names are checked against the descriptors from
		// getConnectToDeviceParameters.
		NParameterBag bag = new NParameterBag(this.getConnectToDeviceParameters());
        bag.apply(parameters, true);
		try {
			String mac = (String)bag.get("Mac");
			String id = (String)bag.get("Id");
			String displayName = (String)bag.get("DisplayName");

			if (mac == null || mac.isEmpty()) {
				throw new IllegalArgumentException("mac is not specified in the parameters");
			}

			dev = new NDMQuataNexDevice();
			dev.mac = mac;
			dev.id = id;
			dev.displayName = displayName;
			dev.pConnectParam = pParam;
			
			// Discovery is cancelled before the MAC is resolved to a remote device; the SDK is
			// then initialized with that device's name.
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			mAdapter.cancelDiscovery();
			BluetoothDevice device = mAdapter.getRemoteDevice(mac);
			dev.device = SmufsBTDevice.initialize(device.getName(), null, null);

			if(dev.device == null) {
				// A null handle means the SDK failed; its connection error name becomes the
				// exception message.
				throw new QuataNexException(SmufsBTDevice.getConnectionError().name());
			}

			// Cleared only after a successful initialization, so the finally block frees a
			// half-built device on every failure path.
			disconnect = false;
    		ndmQuataNexDevices.add(dev);
    		addDevice(dev);

		} catch (IllegalArgumentException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			check(ex);
		} catch (QuataNexException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			check(ex);
		} finally {
			if (disconnect && dev != null) {
				free(dev);
			}
		}

		return dev;
    }


    @Override
    public NParameterDescriptor[] getConnectToDeviceParameters() {
        List<NParameterDescriptor> f = getConnectToDeviceParametersInternal();
        return f.toArray(new NParameterDescriptor[f.size()]);
    }

    @Override
    public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
        NDMQuataNexDevice deviceHandle = NDMDevice.fromHandle(pDevice, NDMQuataNexDevice.class);
        cancel(deviceHandle, pParam);
    }

    @Override
    public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
    	NDMQuataNexDevice deviceHandle = NDMDevice.fromHandle(pDevice, NDMQuataNexDevice.class);
        if (deviceHandle != null) {
            // Only the caller that connected, as shown by the same connect parameter, may
            // disconnect; the framework is notified before the device is dropped from the local
            // list and its sensor powered down.
            if (pParam.equals(deviceHandle.pConnectParam)) {
                loseDevice(deviceHandle);
                removeDevice(deviceHandle);

                ndmQuataNexDevices.remove(deviceHandle);
                free(deviceHandle);
            } else {
            	throw new IllegalArgumentException("Can not disconnect from the specified device");
            }
		}
    }

    @Override
    public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
        return EnumSet.of(NBiometricType.FINGER);
    }

    @Override
    public boolean isConnectToDeviceSupported() {
        return true;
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
        NDMQuataNexDevice dev = NDMDevice.fromHandle(pDevice, NDMQuataNexDevice.class);
    	// Example: id "A1" gives "Quatanex A1"; a null id gives "Quatanex " with a trailing space.
    	return String.format("%s %s", PLUGIN_NAME, (dev.id == null ? "" : dev.id));
    }

    @Override
    public String getDeviceDisplayName(Pointer pDevice) {
        NDMQuataNexDevice dev = NDMDevice.fromHandle(pDevice, NDMQuataNexDevice.class);
    	// Same shape as the id: PLUGIN_NAME, a space, then the display name or nothing when it is
    	// null.
    	return String.format("%s %s", PLUGIN_NAME, (dev.displayName == null ? "" : dev.displayName));
    }

    @Override
    public String getDeviceMake(Pointer pDevice) {
        return (NDM_QUATANEX_MAKE);
    }

    @Override
    public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		
    	NImage image = null;
    	NDMQuataNexDevice dev = NDMDevice.fromHandle(pDevice, NDMQuataNexDevice.class);
    	NBiometricStatus status = NBiometricStatus.NONE;
		boolean disconnect = false;
        boolean checkDetectObjectsCleared = false;

		// Only automatic capture is supported; a second capture on the same device is rejected
		// while isCapturing is set.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
        }
		if (dev.isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

        // The lock is held for the whole capture, which is what cancel waits on.
        synchronized (dev.captureEvent) {
            captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", checkDetectObjectsCleared);
            try {
            	dev.isCapturing = true;
            	dev.pCaptureParam = pParam;

            	warmUpScanner(dev);

            	// create stub
            	int width = 256;
            	int height = 360;
            	// A white image of 256 x 360 one-byte pixels, 92,160 bytes, with stride equal to
            	// the width. It gives the first preview call something to show before any scan
            	// returns.
            	byte[] pixels = new byte[width * height];
            	Arrays.fill(pixels, (byte)0xFF);
            	ByteBuffer pixBuf = ByteBuffer.wrap(pixels);
            	image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, width, height, width, width, pixBuf);

            	status = NBiometricStatus.NONE;

            	status = preview.preview(dev, captureInfo, image, status, pParam);
				// Each pass either reports cancellation or runs one scan of up to 2000 ms. A
				// captured image replaces the current one with status OK; a timeout leaves
				// OBJECT_NOT_FOUND and previews again; any other capture status ends the loop
				// through QuataNexException. The preview callback may change the status, and the
				// loop ends only when the status is final.
				while (true) {
					if(dev.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						status = NBiometricStatus.OBJECT_NOT_FOUND;

						FingerImage fp = dev.device.getFingerScan(false, FINGER_SCAN_TIMEOUT, null);
						if (fp.capture_Status == FingerImage.ImageCaptureStatus.IMAGE_CAPTURED) {

							status = NBiometricStatus.OK;
							if (image != null) {
								image.dispose();
							}
							image = NImage.fromBitmap(fp.getBitmapImage());
						} else {
							if(fp.capture_Status == FingerImage.ImageCaptureStatus.FINGERIMAGE_TIMEDOUT) {
								// keep capturing
							} else {
								throw new QuataNexException(fp.capture_Status.name());
							}
						}

						status = preview.preview(dev, captureInfo, image, status, pParam);
					}

					if (status.isFinal()) {
						break;
					}
				}
			} catch (QuataNexException ex) {
				Log.e(TAG, ex.getMessage(), ex);
				check(ex);
        	} finally {
        		// Only an OK capture is handed out, with an extra reference taken on its handle;
        		// otherwise images[0] is set to null. The local variable is cleared so the caller
        		// owns the image.
        		if (status != NBiometricStatus.OK) {
                	image = null;
        		} else {
        			NObject.ref(image.getHandle());
        		}
        		images[0] = image;
        		image = null;

        		if (disconnect) {
        			dev.device.CloseSensorPower();
        		}
        		// Reset inside the lock, so a new capture is accepted only after this one has
        		// fully finished.
        		dev.isCapturing = false;
			}
		}

		return status;
	}
}
