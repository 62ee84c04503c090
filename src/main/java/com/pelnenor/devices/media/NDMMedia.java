/*
 * Android media device module that exposes the microphone, the cameras and file- or URL-backed
 * media devices to the device manager through handle-based callbacks. plugInternal checks the
 * context, API level and permissions, reads a shared preference that selects the newer camera
 * classes, and builds the device list once; unplugInternal disposes every listed device. Each
 * callback resolves its Pointer handle to an NDMMediaDevice with NDMDevice.fromHandle. Most
 * capture operations act only when the device is capturing and the caller passes the same
 * parameter pointer that started the capture. connectToDevice adds user devices described by a
 * parameter bag, and disconnectFromDevice removes and frees them.
 */
package com.pelnenor.devices.media;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelnenor.beans.NCustomParameterDescriptor;
import com.pelnenor.beans.NParameterBag;
import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NValue;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaSource;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NDMMedia extends NDMModuleV1Impl {

	private static final boolean DEBUG = false;
	private static final String TAG = "NDMMedia";
	private static final String NEW_CAMERA_API = "use-camera2-api";

	private static final String MODULE_NAME = "NdmMedia";
	private static final String MODULE_COPYRIGHT_YEARS = "2014-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final String PLUGIN_COMPONENT_CATEGORY = "Media";
	private static final String PLUGIN_NAME = "Media";

	/**
	 * Built lazily by getConnectToDeviceParametersInternal on the first request and reused by
	 * every later call.
	 */
	private static List<NParameterDescriptor> connectToDeviceParameters = null;

	/**
	 * Named standard values for the Flags connect parameter. Each value is a distinct power of
	 * two, so several can be combined into one integer, as the SET attribute on Flags allows.
	 */
	private static final Map<String, Integer> ndmMediaFlagsStdValues = new HashMap<String, Integer>();
	static {
		ndmMediaFlagsStdValues.put("DoNotUseDirectShow", 1);
		ndmMediaFlagsStdValues.put("DoNotUseWindowsMediaFoundation", 2);
		ndmMediaFlagsStdValues.put("PreferDirectShow", 4);
		ndmMediaFlagsStdValues.put("AllowDuplicateDevices", 8);
	}

	private List<NDMDevice> ndmMediaUserDevices = null;

	/**
	 * Set in plugInternal. When true, the newer camera classes are listed, and the explicit
	 * capturingChanged calls after start and stop are skipped.
	 */
	boolean mUseNewApi = false;

	//***************Media Manager device API*****************//

	private static void check(Throwable throwable) {
		// Routes a managed failure through the same last-error and result-check path used for
		// native results.
		NResult.check(NError.setLast(throwable));
	}

	private static List<NParameterDescriptor> getConnectToDeviceParametersInternal() {
		NMediaType mediaTypeMask = NMediaType.VIDEO;
		int flags = 0;
		// Six descriptors in fixed order: MediaType (default VIDEO), FileName, Flags (default 0,
		// with standard values from the map), URL, Id and DisplayName. All except MediaType are
		// optional.
		if (connectToDeviceParameters == null) {
			connectToDeviceParameters = new ArrayList<NParameterDescriptor>();
			connectToDeviceParameters.add(createDeviceCreateParameter("MediaType", NMediaType.class, EnumSet.of(NAttribute.SINGLE_VALUE, NAttribute.DEFAULT_VALUE, NAttribute.STD_VALUES_EXCLUSIVE), mediaTypeMask, null));
			connectToDeviceParameters.add(createDeviceCreateParameter("FileName", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
			connectToDeviceParameters.add(createDeviceCreateParameter("Flags", Integer.class, EnumSet.of(NAttribute.SET, NAttribute.DEFAULT_VALUE, NAttribute.STD_VALUES, NAttribute.STD_VALUES_EXCLUSIVE, NAttribute.OPTIONAL), flags, ndmMediaFlagsStdValues));
			connectToDeviceParameters.add(createDeviceCreateParameter("URL", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
			connectToDeviceParameters.add(createDeviceCreateParameter("Id", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
			connectToDeviceParameters.add(createDeviceCreateParameter("DisplayName", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
		}
		return connectToDeviceParameters;
	}

	private static <E> NParameterDescriptor createDeviceCreateParameter(String name, Class<E> cls, EnumSet<NAttribute> attributes, E aDefaultValue, Map<String, E> aStdValues) {
		if (name == null) {
			throw new NullPointerException("name");
		}
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		NParameterDescriptor param = null;
		// The native type, the default value and each standard value are disposable objects. The
		// nested finally blocks dispose every one of them once the descriptor has been built, and
		// also when building throws.
		NType nType = NType.toNativeType(cls, attributes, false);
		try {
			NValue nDefaultValue = NValue.fromClass(cls, aDefaultValue, attributes);
			Map<String, NValue> stdValues = new HashMap<String, NValue>();
			try {
				Map.Entry<String, Object>[] arStrValues = null;
				// With no standard values, arStrValues stays null and the descriptor is created
				// without any.
				if (aStdValues != null) {
					for (Map.Entry<String, E> entry : aStdValues.entrySet()) {
						NValue value = NValue.fromClass(cls, entry.getValue(), attributes);
						stdValues.put(entry.getKey(), value);
					}
					// The generic array cast is unchecked; its entries actually hold NValue
					// objects typed as Object.
					@SuppressWarnings("unchecked")
					Map.Entry<String, Object>[] stdValuesArray = (Map.Entry<String, Object>[]) stdValues.entrySet().toArray(new Map.Entry[stdValues.size()]);
					arStrValues = stdValuesArray;
				}
				param = new NCustomParameterDescriptor(name, nType, attributes, null, nDefaultValue, null, null, arStrValues, null);
			} finally {
				if (nDefaultValue != null) {
					nDefaultValue.dispose();
				}
				for (NValue stdValue : stdValues.values()) {
					if (stdValue != null) {
						stdValue.dispose();
					}
				}
			}
		} finally {
			nType.dispose();
		}
		return param;
	}

	private static NDMMedia instance;

	/**
	 * Returns the module of the shared NDMMedia instance, creating the instance on first use.
	 *
	 * @return Media device manager module.
	 */
	public synchronized static NModule moduleOf() {
		// The method holds the class lock, so concurrent first calls still create only one
		// instance.
		if (instance == null) {
			instance = new NDMMedia();
		}
		return instance.getModule();
	}

	private NDMMedia() {
		super();
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		// Capture is stopped before dispose, so a capturing device halts before its resources are
		// released.
		NDMMediaDevice ndmMediaDevice = (NDMMediaDevice) value;
		ndmMediaDevice.stopCapturing();
		ndmMediaDevice.dispose();
	}

	@Override
	protected void plugInternal(String sdkPath) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		// KITKAT is API level 19, the minimum named in the message.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		NCore.checkPermission("android.permission.CAMERA");
		NCore.checkPermission("android.permission.RECORD_AUDIO");

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NCore.getContext());
		// The preference alone is not enough: the newer camera classes are used only on API level
		// 21 or above.
		mUseNewApi = sharedPreferences.getBoolean(NEW_CAMERA_API, false) && (Build.VERSION.SDK_INT >= 21);

		// Starting from an empty list is what lets updateDeviceListInternal fill it during the
		// call below.
		ndmMediaUserDevices = new ArrayList<NDMDevice>();
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		for (NDMDevice device : ndmMediaUserDevices) {
			device.dispose();
		}
		ndmMediaUserDevices = null;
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
		EnumSet<NDeviceType> deviceTypes = EnumSet.of(NDeviceType.CAMERA, NDeviceType.MICROPHONE);
		return deviceTypes;
	}

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		// Fills the list only while it is empty; later calls return the same list, including any
		// devices added by connectToDevice. The microphone comes first, followed by one camera per
		// index with the legacy API, or one per camera id with the newer API.
		if (ndmMediaUserDevices.isEmpty()) {
			ndmMediaUserDevices.add(new NDMAndroidMicrophoneDevice());
			if (!mUseNewApi) {
				for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
					// Legacy camera devices get initialize() before they are listed, while devices
					// for the newer API are added just as constructed.
					NDMAndroidCameraDevice device = new NDMAndroidCameraDevice(i);
					device.initialize();
					ndmMediaUserDevices.add(device);
				}
			} else {
				for (String id : NDMAndroid21ApiCameraManager.getCameraIdList()) {
					NDMDevice device = new NDMAndroid21ApiCameraDevice(id);
					ndmMediaUserDevices.add(device);
				}
			}
		}
		return this.ndmMediaUserDevices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// Any media type other than AUDIO is reported as a camera, including VIDEO user devices
		// created by connectToDevice.
		EnumSet<NDeviceType> deviceTypes = EnumSet.of(device.getMediaType() == NMediaType.AUDIO ? NDeviceType.MICROPHONE : NDeviceType.CAMERA);
		return deviceTypes;
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getId();
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getDisplayName();
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getMake();
	}

	//*******************Capture Device API*****************//

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// isCapturing is tested first, so the owner pointer stored at start is compared with the
		// caller's pointer only for a capture that is running.
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			device.stopCapturing();
		}
	}

	@Override
	public void startCaptureDeviceCapturing(Pointer pDevice, NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCapturingChanged, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing()) {
			// A second start on a device that is already capturing is reported through the
			// module's error path.
			check(new IllegalStateException("Device is already capturing"));
		}
		// This pointer marks the capture owner. Later stop, sample, focus and still requests must
		// pass the same pointer to take effect.
		device.pCaptureParam = pParam;
		device.isCaptureDeviceCapturingChanged = isCapturingChanged;
		device.startCapturing();
		// With the legacy API the capturing change is signalled here; with the newer API no
		// notification is sent from this method.
		if (!mUseNewApi) {
			device.capturingChanged();
		}
	}

	@Override
	public NImage getCameraFrame(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCameraFrame();
	}

	@Override
	public void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			device.stopCapturing();
			if (!mUseNewApi) {
				device.capturingChanged();
			}
		}
	}

	@Override
	public boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// The null test covers a device that has no owner pointer recorded yet, which then reports
		// not capturing.
		if (device.pCaptureParam != null && device.pCaptureParam.equals(pParam)) {
			return device.isCapturing();
		}
		return false;
	}

	@Override
	public NMediaType getCaptureDeviceMediaType(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getMediaType();
	}

	@Override
	public NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		NMediaFormat mediaFormats[] = device.getFormats();
		return mediaFormats;
	}

	@Override
	public NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCurrentFormat();
	}

	@Override
	public void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat value, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// Anyone may change the format while no owner is recorded; otherwise only the owner may.
		// The device does not need to be capturing.
		if (device.pCaptureParam == null || device.pCaptureParam.equals(pParam)) {
			device.setFormat(value);
		}
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		NSoundBuffer microphoneSample = null;
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			microphoneSample = device.getMicrophoneSoundSample();
		}
		return microphoneSample;
	}

	@Override
	public boolean isConnectToDeviceSupported() {
		return true;
	}

	@Override
	public NParameterDescriptor[] getConnectToDeviceParameters() {
		List<NParameterDescriptor> parameters = getConnectToDeviceParametersInternal();
		return parameters.toArray(new NParameterDescriptor[parameters.size()]);
	}

	@Override
	public NDMDevice connectToDevice(NPropertyBag nPropertyBag, Pointer paramPointer) throws Exception {
		NDMMediaUserDevice device = null;
		boolean freeDevice = true;
		// The bag starts from the declared descriptors, and the caller's properties are then
		// applied over them.
		NParameterBag parameterBag = new NParameterBag(getConnectToDeviceParameters());
		parameterBag.apply(nPropertyBag, true);

		try {
			NMediaType mediaType = (NMediaType) parameterBag.get("MediaType");
			device = new NDMMediaUserDevice(mediaType);
			String fileName = (String) parameterBag.get("FileName");
			String url = (String) parameterBag.get("URL");
			int flags = (int) parameterBag.get("Flags");
			device.id = (String) parameterBag.get("Id");
			device.displayName = (String) parameterBag.get("DisplayName");
			if (!((device.getMediaType() == NMediaType.AUDIO) || (device.getMediaType() == NMediaType.VIDEO))) {
				throw new IllegalArgumentException("Invalid MediaType specified in the parameters");
			}
			// A non-empty URL takes precedence over a file name. With neither, the exception
			// leaves freeDevice true, so the finally block frees the partly built device.
			if (url != null && !url.isEmpty()) {
				device.source = NMediaSource.fromUrl(url, flags);
			} else if (fileName != null && !fileName.isEmpty()) {
				device.source = NMediaSource.fromFile(fileName, flags);
			} else {
				throw new IllegalArgumentException("Neither FileName nor Url specified in the parameters");
			}
			device.isDisconnectable = true;
			device.pConnectParam = paramPointer;
			device.reader = new NMediaReader(device.source, EnumSet.of(device.getMediaType()), true);
			ndmMediaUserDevices.add(device);
			// From here the device is held in the module's list, so the finally block no longer
			// frees it.
			freeDevice = false;
			addDevice(device);
		} finally {
			if (freeDevice && device != null) {
				free(device);
			}
		}
		return device;
	}

	@Override
	public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device != null) {
			// Only devices created by connectToDevice are disconnectable, and only a caller
			// passing the same connect pointer can disconnect them.
			if (!device.isDisconnectable || !(device.pConnectParam.equals(pParam))) {
				throw new IllegalArgumentException("Can not disconnect from the specified device");
			}
			// The order is: report the device lost, remove it from the manager, drop it from the
			// local list, then stop and dispose it through free.
			loseDevice(device);
			removeDevice(device);
			ndmMediaUserDevices.remove(device);
			free(device);
		}
	}

	@Override
	public boolean isCameraFocusSupported(Pointer pDevice) {
		final NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.isFocusSupported();
	}

	@Override
	public boolean isCameraFocusRegionSupported(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.isFocusRegionSupported();
	}

	@Override
	public RectF getCameraFocusRegion(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getFocusRegion();
	}

	@Override
	public void setCameraFocusRegion(Pointer pDevice, RectF value, Pointer pParam) {
		final NDMMediaDevice ndmMedia = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// Region requests are silently ignored unless the device is capturing, supports focus
		// regions and the pointer matches the owner.
		if (ndmMedia.isCapturing() && ndmMedia.isFocusRegionSupported() && ndmMedia.pCaptureParam.equals(pParam)) {
			ndmMedia.seFocusRegion(value);
		}
	}

	@Override
	public void resetCameraFocus(Pointer pDevice, Pointer pParam) {
		final NDMMediaDevice ndmMedia = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (ndmMedia.isCapturing() && ndmMedia.pCaptureParam.equals(pParam)) {
			ndmMedia.resetFocus();
		}
	}

	@Override
	public NCameraStatus focusCamera(Pointer pDevice, Pointer pParam) {
		// AUTO_FOCUS_FAILURE is what callers get when they do not own a running capture.
		NCameraStatus cameraStatus = NCameraStatus.AUTO_FOCUS_FAILURE;
		final NDMMediaDevice ndmMedia = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (ndmMedia.isCapturing() && ndmMedia.pCaptureParam.equals(pParam)) {
			cameraStatus = ndmMedia.focusCamera();
		}
		return cameraStatus;
	}

	@Override
	public boolean isCameraStillCaptureSupported(Pointer pDevice) {
		// Reported as supported for every handle, including microphone and user devices.
		return true;
	}

	@Override
	public NVideoFormat[] getCameraStillFormats(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCameraStillFormats();
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat(Pointer pDevice) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCameraCurrentStillFormat();
	}

	@Override
	public void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat nVideoFormat, Pointer pParam) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			device.setCameraCurrentStillFormat(nVideoFormat);
		}
	}

	@Override
	public void startCameraCapturing(Pointer pDevice, NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCapturingChanged, NDMInterfaceV1.CameraStillCaptured stillCaptured, Pointer paramPointer) {
		final NDMMediaDevice device = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing()) {
			check(new IllegalStateException("Device is already capturing"));
		}
		// The same owner and callback setup as startCaptureDeviceCapturing, plus the callback for
		// captured stills.
		device.pCaptureParam = paramPointer;
		device.isCaptureDeviceCapturingChanged = isCapturingChanged;
		device.stillCapturedCallback = stillCaptured;
		device.startCapturing();
		if (!mUseNewApi) {
			device.capturingChanged();
		}
	}

	@Override
	public NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam) {
		// NONE is returned when the caller does not own a running capture.
		NCameraStatus cameraStatus = NCameraStatus.NONE;
		final NDMMediaDevice ndmMedia = NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (ndmMedia.isCapturing() && ndmMedia.pCaptureParam.equals(pParam)) {
			cameraStatus = ndmMedia.captureCameraStill();
		}
		return cameraStatus;
	}
}
