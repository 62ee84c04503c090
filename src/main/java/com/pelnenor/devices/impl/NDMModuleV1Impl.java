/*
 * Lets a Java device module plug into a native device-manager host and report its devices to it.
 * The host first calls getInterfaceVersions, which advertises versions 1.0 through 1.4 and builds
 * the module's callback table. It then calls plugNative, which stores the negotiated version, the
 * host callback table and the plugin handle before handing control to the subclass's plugInternal.
 * Subclasses report their current devices through updateDeviceListInternal, and updateDeviceList
 * compares that list with the tracked one, notifying the host of added, lost and removed devices.
 * Host calls that need a newer minor version are skipped on older hosts, and the remaining
 * interface methods are defaults for subclasses to override.
 */
package com.pelnenor.devices.impl;

import android.graphics.RectF;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.NDevices;
import com.pelnenor.devices.beans.NDevicePropertyDescriptor;
import com.pelnenor.devices.impl.jna.NDMHostInterfaceV1Data;
import com.pelnenor.devices.impl.jna.NDMInterfaceV1Data;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.NMemory;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.plugins.impl.NPluginModuleImpl;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.NVersionRange;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * All per-plug state lives in the fields below. plugNative sets it and unplugNative clears it, so
 * helpers that switch on interfaceVersion throw NullPointerException outside that window.
 */
public abstract class NDMModuleV1Impl extends NPluginModuleImpl implements NDMInterfaceV1 {

	private static final String INTERFACE_TYPE = "NDeviceManager";
	/**
	 * Read once when the class is initialised, from the native module's metadata.
	 */
	private static final String COMPONENT_COMPANY = NDevices.nativeModuleOf().getCompany();
	/**
	 * Prefix of every component name built in getComponentName.
	 */
	private static final String PLUGIN_COMPONENT_MANAGER = COMPONENT_COMPANY + " Devices";

	/**
	 * Table of host callbacks through which device notifications and queries are sent.
	 */
	private NDMHostInterfaceV1Data hostInterface;
	/**
	 * Opaque handle passed back to the host with each device notification.
	 */
	private Pointer pPlugin;
	/**
	 * Devices this module has announced to the host; contains and remove rely on NDMDevice
	 * equality.
	 */
	private List<NDMDevice> devices;
	/**
	 * Negotiated version: the major number selects the branch in each helper, and the minor number
	 * gates newer host callbacks.
	 */
	private NVersion interfaceVersion;
	/**
	 * Built in getInterfaceVersions and held here for the lifetime of this object.
	 */
	private NDMInterfaceV1Data moduleInterface;

	protected NDMModuleV1Impl() {
		super();
	}

	protected List<NDMDevice> getDevices() {
		return devices;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Referencing both fields here keeps the interface objects reachable for as long as this
		// instance is.
		moduleInterface.getClass(); // do not remove!
		hostInterface.getClass(); // do not remove!
	}

	/**
	 * Every field is set before plugInternal runs, so a subclass may call addDevice or
	 * isDriverLoaded while plugging in.
	 */
	@Override
	protected final synchronized void plugNative(String directory, short interfaceVersion, Pointer pHostInterface, Pointer pPlugin) {
		this.interfaceVersion = new NVersion(interfaceVersion);
		this.hostInterface = new NDMHostInterfaceV1Data(pHostInterface);
		this.pPlugin = pPlugin;
		this.devices = new ArrayList<>();
		plugInternal(directory);
	}

	/**
	 * Tracked devices are released through free without host notifications. Because the fields are
	 * nulled before unplugInternal, that method must not call the host helpers.
	 */
	@Override
	protected final synchronized void unplugNative() {
		for (NDMDevice device : devices) {
			free(device);
		}
		interfaceVersion = null;
		devices = null;
		hostInterface = null;
		pPlugin = null;
		unplugInternal();
	}

	@Override
	protected String getInterfaceType() {
		return INTERFACE_TYPE;
	}

	/**
	 * Returns two pointer-sized slots: an int version-range value at offset 0, then the module
	 * interface pointer at offset Pointer.SIZE (8 on a 64-bit JVM, giving a 16-byte block).
	 */
	@Override
	protected Pointer getInterfaceVersions() {
		NMemory value = new NMemory(Pointer.SIZE * 2);
		NVersionRange version = new NVersionRange(new NVersion(1, 0), new NVersion(1, 4));
		value.setInt(0l, version.getValue());
		// The event-support flags are read only here, so overrides of isDevicesEventsSupported and
		// isDeviceEventsSupported must already give their final answer when the host asks for
		// versions.
		moduleInterface = new NDMInterfaceV1Data(this, isDevicesEventsSupported(), isDeviceEventsSupported());
		value.setPointer(Pointer.SIZE, moduleInterface.getPointer());
		return value;
	}

	/**
	 * For a category such as "Camera", yields the company name followed by " Devices Camera
	 * Modules".
	 */
	@Override
	protected String getComponentName() {
		return String.format("%s %s Modules", PLUGIN_COMPONENT_MANAGER, getPluginComponentCategory());
	}

	@Override
	protected String getComponentCompany() {
		return COMPONENT_COMPANY;
	}

	protected boolean isDevicesEventsSupported() {
		return false;
	}

	protected boolean isDeviceEventsSupported() {
		return false;
	}

	/**
	 * Wraps the name in a native string, asks the host and reads the boolean result. The wrapper
	 * is disposed in the finally block even if NResult.check throws on a failure code.
	 */
	protected boolean isDriverLoaded(String name) {
		switch (interfaceVersion.getMajor()) {
		case 1:
			NStringWrapper hName = new NStringWrapper(name);
			try {
				BooleanByReference rValue = new BooleanByReference();
				NResult.check(hostInterface.isDriverLoaded.invoke(hName.getHandle(), rValue));
				return rValue.getValue();
			} finally {
				hName.dispose();
			}
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The device joins the tracked list before the host is told. If the host call fails,
	 * NResult.check throws and the device stays in the list.
	 */
	protected void addDevice(NDMDevice device) {
		switch (interfaceVersion.getMajor()) {
		case 1:
			devices.add(device);
			NResult.check(hostInterface.addDevice.invoke(device.getHandle(), pPlugin, null));
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Tells the host the device is gone but leaves it in the tracked list. updateDeviceList
	 * follows this with removeDevice and free.
	 */
	protected void loseDevice(NDMDevice device) {
		switch (interfaceVersion.getMajor()) {
		case 1:
			NResult.check(hostInterface.loseDevice.invoke(device.getHandle(), pPlugin, null));
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Drops the device from the tracked list and then notifies the host. It does not release the
	 * device; the caller must call free.
	 */
	protected void removeDevice(NDMDevice device) {
		switch (interfaceVersion.getMajor()) {
		case 1:
			devices.remove(device);
			NResult.check(hostInterface.removeDevice.invoke(device.getHandle(), pPlugin, null));
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Hosts older than 1.3 have no such callback, so there the call is a silent no-op.
	 */
	protected void devicePropertyChanged(NDMDevice device, String propertyName) {
		switch (interfaceVersion.getMajor()) {
		case 1:
			if (interfaceVersion.getMinor() >= 3) {
				NStringWrapper hPropertyName = new NStringWrapper(propertyName);
				try {
					NResult.check(hostInterface.devicePropertyChanged.invoke(device.getHandle(), pPlugin, hPropertyName.getHandle(), null));
				} finally {
					hPropertyName.dispose();
				}
			}
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * On hosts older than 1.4 this answers true without asking, so callers treat every device as
	 * present.
	 */
	protected boolean isDevicePresent(String cls, String make, String models) {
		switch (interfaceVersion.getMajor()) {
		case 1:
			if (interfaceVersion.getMinor() >= 4) {
				NStringWrapper hCls = new NStringWrapper(cls);
				try {
					NStringWrapper hMake = new NStringWrapper(make);
					try {
						// The nested try blocks dispose the three native strings in reverse order
						// of creation, including when a later wrapper or the host call throws.
						NStringWrapper hModels = new NStringWrapper(models);
						try {
							BooleanByReference rValue = new BooleanByReference();
							NResult.check(hostInterface.isDevicePresent.invoke(hCls.getHandle(), hMake.getHandle(), hModels.getHandle(), rValue));
							return rValue.getValue();
						} finally {
							hModels.dispose();
						}
					} finally {
						hMake.dispose();
					}
				} finally {
					hCls.dispose();
				}
			}
			return true;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Must return the full set of devices available now; updateDeviceList treats anything missing
	 * from it as gone.
	 */
	protected abstract List<NDMDevice> updateDeviceListInternal();

	protected abstract void plugInternal(String directory);

	protected abstract void unplugInternal();

	/**
	 * Releases the subclass's resources for a device after the host has forgotten it, or during
	 * unplugging.
	 */
	protected abstract void free(NDMDevice device);

	/**
	 * Example: tracked {A, B} and available {B, C}. A is lost, removed and freed, C is added, and
	 * B is left alone. Each membership test is a linear search.
	 */
	@Override
	public final synchronized void updateDeviceList() {
		List<NDMDevice> availableDevices = updateDeviceListInternal();

		// Iterates over a copy because removeDevice changes devices during the loop.
		for (NDMDevice device : new ArrayList<>(devices)) {
			if (!availableDevices.contains(device)) {
				loseDevice(device);
				removeDevice(device);
				free(device);
			}
		}

		// New devices are announced in the order updateDeviceListInternal returned them.
		for (NDMDevice device : availableDevices) {
			if (!devices.contains(device)) {
				addDevice(device);
			}
		}
	}

	protected abstract String getPluginComponentCategory();

	@Override
	public abstract EnumSet<NDeviceType> getSupportedDeviceTypes();

	/**
	 * Accepts every other plugin unless overridden.
	 */
	@Override
	public boolean canUse(Pointer pOtherPlugin) {
		return true;
	}

	/**
	 * Host event callbacks; these defaults ignore them.
	 */
	@Override
	public void deviceAdded(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceLost(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceRemoved(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public abstract String getDeviceId(Pointer pDevice);

	/**
	 * The empty default makes the fingerprint helpers below report non-palm values.
	 */
	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice)  {
		return EnumSet.noneOf(NDeviceType.class);
	}

	/**
	 * A null entry means the device has no parent.
	 */
	@Override
	public AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer pDevice) {
		return null;
	}

	@Override
	public abstract String getDeviceDisplayName(Pointer pDevice);

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		return null;
	}

	// =============================================================
	// Functions to be implemented in the interface implementation.
	// By default these methods do nothing, return a default value
	// or throw UnsupportedOperationException
	// =============================================================

	// =============================================================
	// Functions related to capturing
	// =============================================================

	@Override
	public void startCaptureDeviceCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged captureDeviceIsCapturingChanged, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NImage getCameraFrame(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	// =============================================================
	// Functions related to biometric devices
	// =============================================================

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return null;
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return 0;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return 0;
	}

	@Override
	public boolean isBiometricDeviceSpoofDetectionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean getBiometricDeviceSpoofDetection(Pointer pDevice) {
		return false;
	}

	@Override
	public void setBiometricDeviceSpoofDetection(Pointer pDevice, boolean value, Pointer pParam) {
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	// =============================================================
	// Functions related to fingerprint scanners
	// =============================================================

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		// Returns a single impression type, palm live scan when the device type includes
		// PALM_SCANNER and plain live scan otherwise.
		return new NFImpressionType[] {getDeviceType(pDevice).contains(NDeviceType.PALM_SCANNER) ?
				NFImpressionType.LIVE_SCAN_PALM : NFImpressionType.LIVE_SCAN_PLAIN };
	}

	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		// Mirrors the impression-type choice: palm devices report UNKNOWN_PALM, others UNKNOWN.
		return new NFPosition[] {getDeviceType(pDevice).contains(NDeviceType.PALM_SCANNER) ?
				NFPosition.UNKNOWN_PALM : NFPosition.UNKNOWN };
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] pResultingObjects, NImage[] pResultingImages, int resultingImagesLength, FScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	// =============================================================
	// Functions related to iris scanners
	// =============================================================

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		return null;
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] pResultingObjects, NImage[] pResultingImages, int resultingImagesLength, IntByReference pResultingImagesCount, IrisScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	// =============================================================
	// Functions related to capture devices
	// =============================================================

	@Override
	public NMediaType getCaptureDeviceMediaType(Pointer pDevice) {
		return null;
	}

	@Override
	public NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice) {
		return null;
	}

	@Override
	public NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat format, Pointer pParam) {
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	// =============================================================
	// Functions related to biometric device sequences
	// =============================================================

	@Override
	public void startBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public void endBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	// =============================================================
	// Functions related to connecting to devices
	// =============================================================

	@Override
	public boolean isConnectToDeviceSupported() {
		return false;
	}

	@Override
	public NParameterDescriptor[] getConnectToDeviceParameters() {
		return null;
	}

	/**
	 * Returns no device by default, in line with isConnectToDeviceSupported reporting false.
	 */
	@Override
	public NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) throws Exception {
		return null;
	}

	@Override
	public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
	}

	// =============================================================
	// Functions related to properties
	// =============================================================

	@Override
	public NDevicePropertyDescriptor[] getDeviceProperties(Pointer pDevice) {
		return null;
	}

	/**
	 * Callback from the host, distinct from the protected helper of the same name, which sends a
	 * property change to the host; this default ignores it.
	 */
	@Override
	public void devicePropertyChanged(Pointer pDevice, Pointer phPlugin, String propertyName, Pointer pParam) {
	}

	// =============================================================
	// Functions related to camera abilities
	// =============================================================

	@Override
	public boolean isCameraFocusSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean isCameraFocusRegionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public RectF getCameraFocusRegion(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCameraFocusRegion(Pointer pDevice, RectF value, Pointer pParam) {
	}

	@Override
	public void resetCameraFocus(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public NCameraStatus focusCamera(Pointer pDevice, Pointer pParam) {
		return null;
	}

	@Override
	public boolean isCameraStillCaptureSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public NVideoFormat[] getCameraStillFormats(Pointer pDevice) {
		return null;
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat format, Pointer pParam) {
	}

	/**
	 * Camera capture must be overridden by modules that support it; the still-capture query below
	 * returns null by default.
	 */
	@Override
	public void startCameraCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged captureDeviceIsCapturingChanged, CameraStillCaptured cameraStillCaptured, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam) {
		return null;
	}

}
