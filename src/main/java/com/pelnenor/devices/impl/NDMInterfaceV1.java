/*
 * Defines the operations a device-manager implementation provides, each naming a device by its
 * native Pointer handle, plus the callback types and wrapper classes used to report back. Each of
 * the four static wrappers holds a non-null callback and turns Java arguments into the native
 * shapes that callback takes. An NDMDevice becomes its getHandle pointer, NObject arguments become
 * HNObject handles, image arrays become an NObjectArray, and a status travels through an
 * IntByReference so the receiver can replace it. The capture and start-capturing methods take
 * these wrappers, and implementations report previews, capturing-state changes and still captures
 * through them.
 */
package com.pelnenor.devices.impl;

import android.graphics.RectF;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NValue;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractMap;
import java.util.EnumSet;

public interface NDMInterfaceV1 {

	/**
	 * Callback for a finished still capture: the device pointer, handles for the image stream, its
	 * id value and a property bag, then the caller's opaque pParam.
	 */
	public interface NDMCameraStillCapturedProc extends NCallback {

		int invoke(Pointer device, HNObject stream, HNObject id, HNObject properties, Pointer pParam);

	}

	/**
	 * Iris preview callback: the images come with an explicit count, and the status is passed by
	 * reference so the receiver can read and overwrite it.
	 */
	public interface NDMPreviewIrisScannerProc extends NCallback {

		int invoke(Pointer device, HNObject captureInfo, NObjectArray<NImage> images, int imageCount, IntByReference pStatus, Pointer pParam);

	}

	/**
	 * Same signature as the iris preview callback, kept as a separate type for finger scanners.
	 */
	public interface NDMPreviewFScannerProc extends NCallback {

		int invoke(Pointer device, HNObject captureInfo, NObjectArray<NImage> images, int imageCount, IntByReference pStatus, Pointer pParam);

	}

	/**
	 * Carries only the device pointer and pParam, not the new capturing state itself.
	 */
	public interface NDMIsCaptureDeviceCapturingChangedProc extends NCallback {

		int invoke(Pointer device, Pointer pParam);

	}

	/**
	 * Wraps an NDMPreviewIrisScannerProc so capture code can pass Java objects; the callback is
	 * fixed at construction and must not be null.
	 */
	public static final class IrisScannerPreview {

		private NDMPreviewIrisScannerProc callback;

		public IrisScannerPreview(NDMPreviewIrisScannerProc callback) {
			if (callback == null)
				throw new NullPointerException("callback");
			this.callback = callback;
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage image,
				NBiometricStatus status, Pointer pParam) {
			// Wraps the single image in a one-element array, so both overloads share one
			// conversion path.
			return preview(device, captureInfo, new NImage[] { image }, status, pParam);
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] images,
				NBiometricStatus status, Pointer pParam) {
			NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, images);
			// The incoming status seeds the by-reference int, and whatever the callback leaves
			// there is read back and returned. A callback that overwrites the value changes the
			// status the caller continues with.
			IntByReference rStatus = new IntByReference(status.getValue());
			// device and captureInfo are dereferenced here, so both must be non-null; the count
			// comes from the wrapped array.
			callback.invoke(device.getHandle(), captureInfo.getHandle(), arImages, arImages.length(), rStatus, pParam);
			return NBiometricStatus.get(rStatus.getValue());
		}

	}

	/**
	 * Finger-scanner counterpart of IrisScannerPreview, with the same conversion steps.
	 */
	public static final class FScannerPreview {

		private NDMPreviewFScannerProc callback;

		public FScannerPreview(NDMPreviewFScannerProc callback) {
			if (callback == null)
				throw new NullPointerException("callback");
			this.callback = callback;
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage image,
				NBiometricStatus status, Pointer pParam) {
			return preview(device, captureInfo, new NImage[] { image }, status, pParam);
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] images,
				NBiometricStatus status, Pointer pParam) {
			NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, images);
			IntByReference rStatus = new IntByReference(status.getValue());
			callback.invoke(device.getHandle(), captureInfo.getHandle(), arImages, arImages.length(), rStatus, pParam);
			return NBiometricStatus.get(rStatus.getValue());
		}

	}

	/**
	 * Wrapper through which the start-capturing implementations report capturing-state changes.
	 */
	public static final class CaptureDeviceIsCapturingChanged {

		private NDMIsCaptureDeviceCapturingChangedProc callback;

		public CaptureDeviceIsCapturingChanged(NDMIsCaptureDeviceCapturingChangedProc callback) {
			if (callback == null)
				throw new NullPointerException("callback");
			this.callback = callback;
		}

		public void isCapturingChanged(NDMDevice device, Pointer pParam) {
			// Passes the pointer from getHandle, the one NDMDevice registered at construction, so
			// the receiver can map it back with NDMDevice.fromHandle.
			callback.invoke(device.getHandle(), pParam);
		}

	}

	/**
	 * Wrapper for delivering a captured still. The stream must be non-null because its handle is
	 * taken directly, while id and properties go through NObject.toHandle.
	 */
	public static final class CameraStillCaptured {

		private NDMCameraStillCapturedProc callback;

		public CameraStillCaptured(NDMCameraStillCapturedProc callback) {
			if (callback == null)
				throw new NullPointerException("callback");
			this.callback = callback;
		}

		public void stillCaptured(NDMDevice device, NStream stream, NValue id, NPropertyBag properties, Pointer pParam) {
			// Argument order here must match NDMCameraStillCapturedProc.invoke: device, stream,
			// id, properties, pParam.
			callback.invoke(device.getHandle(), stream.getHandle(), NObject.toHandle(id), NObject.toHandle(properties), pParam);
		}

	}

	/**
	 * The four notifications each carry a manager pointer and a device pointer;
	 * devicePropertyChanged also names the changed property.
	 */
	void deviceAdded(Pointer manager, Pointer device, Pointer pParam);

	void deviceRemoved(Pointer manager, Pointer device, Pointer pParam);

	void devicePropertyChanged(Pointer manager, Pointer device, String propertyName, Pointer pParam);

	void deviceLost(Pointer manager, Pointer device, Pointer pParam);

	void updateDeviceList();

	EnumSet<NDeviceType> getSupportedDeviceTypes();

	/**
	 * The result is a set, so one device can report several types at once.
	 */
	EnumSet<NDeviceType> getDeviceType(Pointer device);

	/**
	 * The parent comes back as a pair of pointers rather than a single value.
	 */
	AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer device);

	String getDeviceId(Pointer device);

	String getDeviceDisplayName(Pointer device);

	String getDeviceMake(Pointer device);

	String getDeviceModel(Pointer device);

	NPropertyDescriptor[] getDeviceProperties(Pointer device);

	String getDeviceSerialNumber(Pointer device);

	boolean canUse(Pointer device);

	/**
	 * connectToDevice returns the new device as an NDMDevice, whose handle is the pointer the
	 * other methods take. It may throw any Exception.
	 */
	boolean isConnectToDeviceSupported();

	NParameterDescriptor[] getConnectToDeviceParameters();

	NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) throws Exception;

	void disconnectFromDevice(Pointer device, Pointer pParam);

	// scanner
	boolean getBiometricDeviceSpoofDetection(Pointer device);

	/**
	 * Unlike the getter, the setter also takes the caller's pParam.
	 */
	void setBiometricDeviceSpoofDetection(Pointer device, boolean value, Pointer pParam);

	boolean isBiometricDeviceSpoofDetectionSupported(Pointer device);

	/**
	 * Start and end are separate calls on the same device; cancelBiometricDevice takes the same
	 * device and pParam arguments.
	 */
	void startBiometricDeviceSequence(Pointer device, Pointer pParam);

	void endBiometricDeviceSequence(Pointer device, Pointer pParam);

	void cancelBiometricDevice(Pointer device, Pointer pParam);

	int getBiometricDeviceVendorId(Pointer device);

	int getBiometricDeviceProductId(Pointer device);

	EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer device);

	// finger scanner
	NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer device);

	NFPosition[] getFScannerSupportedPositions(Pointer device);

	/**
	 * Positions, attributes and images are passed in caller-supplied arrays. The FScannerPreview
	 * wrapper carries intermediate images and the status the receiver may change, and the return
	 * value is the final NBiometricStatus.
	 */
	NBiometricStatus captureFScanner(Pointer fScanner, NObject biometric, NFImpressionType impressionType, NFPosition position, NFPosition[] positions, boolean forceProcessing, int captureOptions, NFAttributes[] ppAttributes, NImage[] ppImages, int timeOut, FScannerPreview previewCallback, Pointer pParam);

	// iris scanner
	NEPosition[] getIrisScannerSupportedPositions(Pointer irisScannerHandle);

	/**
	 * Iris counterpart of captureFScanner, with one extra IntByReference, pTime, through which the
	 * implementation can return an int to the caller.
	 */
	NBiometricStatus captureIrisScanner(Pointer irisScannerHandle, NObject biometric, NEPosition position, NEPosition[] pePostitions, boolean forceProcessing, int captureOptions, NEAttributes[] ppePositions, NImage[] ppImages, int timeout, IntByReference pTime, IrisScannerPreview previewCallback, Pointer pParam);

	// capture device
	boolean isCaptureDeviceCapturing(Pointer device, Pointer pParam);

	NMediaType getCaptureDeviceMediaType(Pointer device);

	NMediaFormat[] getCaptureDeviceFormats(Pointer device);

	NMediaFormat getCaptureDeviceCurrentFormat(Pointer device);

	void setCaptureDeviceCurrentFormat(Pointer device, NMediaFormat value, Pointer pParam);

	/**
	 * The capturing-changed wrapper is supplied at start; stopCaptureDeviceCapturing takes no
	 * callback.
	 */
	void startCaptureDeviceCapturing(Pointer device, CaptureDeviceIsCapturingChanged isCapturingChangedCallback, Pointer pParam);

	void stopCaptureDeviceCapturing(Pointer device, Pointer pParam);

	// camera
	boolean isCameraStillCaptureSupported(Pointer device);

	NVideoFormat[] getCameraStillFormats(Pointer camera);

	NVideoFormat getCameraCurrentStillFormat(Pointer camera);

	void setCameraCurrentStillFormat(Pointer camera, NVideoFormat value, Pointer pParam);

	boolean isCameraFocusSupported(Pointer camera);

	NCameraStatus focusCamera(Pointer camera, Pointer pParam);

	void resetCameraFocus(Pointer camera, Pointer pParam);

	boolean isCameraFocusRegionSupported(Pointer camera);

	RectF getCameraFocusRegion(Pointer camera);

	void setCameraFocusRegion(Pointer camera, RectF value, Pointer pParam);

	NCameraStatus captureCameraStill(Pointer camera, Pointer pParam);

	NImage getCameraFrame(Pointer camera, Pointer pParam);

	/**
	 * Camera variant of startCaptureDeviceCapturing that also takes the CameraStillCaptured
	 * wrapper for reporting captured stills.
	 */
	void startCameraCapturing(Pointer camera, CaptureDeviceIsCapturingChanged isCapturingChangedCallback, CameraStillCaptured stillCapturedCallback, Pointer pParam);

	// microphone
	NSoundBuffer getMicrophoneSoundSample(Pointer microphone, Pointer pParam);

}
