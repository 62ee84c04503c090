/*
 * Exposes a Java NDMInterfaceV1 implementation to native code as a table of function pointers laid
 * out as a JNA structure. Each private callback field holds an anonymous object. It unpacks native
 * arguments such as raw pointers, object handles, enum integers and out references, calls the
 * matching method on the wrapped intrf object, and writes results back through the out parameters.
 * The constructor stores the wrapper and converts each callback into a pointer kept in a public
 * field. It leaves the device-event slots unset unless its two flags ask for them, then writes the
 * whole structure to native memory. Most callbacks return 0 on success and turn a Throwable into
 * whatever NResult.setLastError returns. getFieldOrder fixes the native order of the pointer
 * slots.
 */
package com.pelnenor.devices.impl.jna;

import android.graphics.RectF;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

/**
 * As a JNA Structure, only the public Pointer fields named in getFieldOrder form the native
 * layout. The private callback objects and intrf are Java-side state, and keeping the callbacks in
 * fields keeps each one reachable for as long as this structure is.
 */
public final class NDMInterfaceV1Data extends Structure {
	/**
	 * Reports the supported device types as the integer that NTypes.getValue derives from them,
	 * stored in rValue.
	 */
	private NDMInterfaceGetSupportedDeviceTypes getSupportedDeviceTypesProc = new NDMInterfaceGetSupportedDeviceTypes() {
		@Override
		public int invoke(IntByReference rValue) {
			// The call into intrf sits inside try so that any failure comes back to the native
			// caller as a status value; reaching the return means success, reported as 0.
			try {
				rValue.setValue(NTypes.getValue(intrf.getSupportedDeviceTypes()));
				return 0;
			} catch (Throwable th) {
				// The same catch-and-report pattern is used by most callbacks below: the throwable
				// is recorded and setLastError's result becomes the callback's return value.
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * Native signature of this slot: one int out parameter and an int status result. Each private
	 * interface in this class mirrors exactly one slot, and JNA matches arguments by position, so
	 * the parameter order must follow the native declaration.
	 */
	private interface NDMInterfaceGetSupportedDeviceTypes extends NCallback {
		int invoke(IntByReference rValue);
	}
	/**
	 * Asks the wrapped interface to refresh its device list; there are no arguments and only
	 * success or an error code comes back.
	 */
	private NDMInterfaceUpdateDeviceList updateDeviceListProc = new NDMInterfaceUpdateDeviceList() {
		@Override
		public int invoke() {
			try {
				intrf.updateDeviceList();
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceUpdateDeviceList extends NCallback {
		int invoke();
	}
	/**
	 * Passes the other plugin's raw pointer unchanged to intrf.canUse and stores the boolean
	 * answer in rValue.
	 */
	private NDMInterfaceCanUse canUseProc = new NDMInterfaceCanUse() {
		@Override
		public int invoke(Pointer pOtherPlugin, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.canUse(pOtherPlugin));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceCanUse extends NCallback {
		int invoke(Pointer pOtherPlugin, BooleanByReference rValue);
	}
	/**
	 * Notifies the interface that a device appeared, forwarding device, plugin and param pointers
	 * as they are. Its pointer is published only when the constructor's devicesEventsSupported
	 * flag is true.
	 */
	private NDMInterfaceDeviceAdded deviceAddedProc = new NDMInterfaceDeviceAdded() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			try {
				intrf.deviceAdded(pDevice, pPlugin, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceDeviceAdded extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}
	/**
	 * Forwards a lost-device notification with the same three raw pointers; it is published under
	 * the same flag as the added-device callback.
	 */
	private NDMInterfaceDeviceLost deviceLostProc = new NDMInterfaceDeviceLost() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			try {
				intrf.deviceLost(pDevice, pPlugin, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceDeviceLost extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}
	/**
	 * Forwards a removed-device notification with the same three raw pointers; it is also gated by
	 * devicesEventsSupported.
	 */
	private NDMInterfaceDeviceRemoved deviceRemovedProc = new NDMInterfaceDeviceRemoved() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			try {
				intrf.deviceRemoved(pDevice, pPlugin, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceDeviceRemoved extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}
	/**
	 * Converts the device's type to its integer form with NTypes.getValue before storing it in
	 * rValue.
	 */
	private NDMInterfaceGetDeviceType getDeviceTypeProc = new NDMInterfaceGetDeviceType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(NTypes.getValue(intrf.getDeviceType(pDevice)));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetDeviceType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}
	/**
	 * Splits the (plugin, handle) pair returned by intrf across two out parameters.
	 */
	private NDMInterfaceGetDeviceParent getDeviceParentProc = new NDMInterfaceGetDeviceParent() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference rpParentPlugin, PointerByReference rpParentHandle) {
			try {
				// A null pair means no parent, and both outputs are set to null. Otherwise the key
				// goes to rpParentPlugin and the value to rpParentHandle.
				AbstractMap.SimpleEntry<Pointer, Pointer> deviceParent = intrf.getDeviceParent(pDevice);
				rpParentPlugin.setValue(deviceParent == null ? null : deviceParent.getKey());
				rpParentHandle.setValue(deviceParent != null ? deviceParent.getValue() : null);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetDeviceParent extends NCallback {
		int invoke(Pointer pDevice, PointerByReference rpParentPlugin, PointerByReference rpParentHandle);
	}
	/**
	 * Returns the device id as a native string whose ownership passes to the caller through
	 * rhValue.
	 */
	private NDMInterfaceGetDeviceId getDeviceIdProc = new NDMInterfaceGetDeviceId() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			// The string is converted before the try, so the handle exists only if toNativeString
			// succeeded. The catch below frees it only when storing it into rhValue fails, then
			// rethrows the same throwable.
			HNString hValue = NTypes.toNativeString(intrf.getDeviceId(pDevice));
			try {
				rhValue.setValue(hValue);
			} catch (Throwable e) {
				NTypes.free(hValue);
				throw e;
			}
			// ownership has passed to the caller
			hValue = null;
			NTypes.free(hValue);
			return 0;
		}
	};

	private interface NDMInterfaceGetDeviceId extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}
	/**
	 * Same ownership hand-over as the id callback. Here the conversion and the store are wrapped
	 * in an outer try, so any failure is reported through NResult.setLastError.
	 */
	private NDMInterfaceGetDeviceDisplayName getDeviceDisplayNameProc = new NDMInterfaceGetDeviceDisplayName() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			try {
				HNString hValue = NTypes.toNativeString(intrf.getDeviceDisplayName(pDevice));
				try {
					rhValue.setValue(hValue);
				} catch (Throwable e) {
					NTypes.free(hValue);
					throw e;
				}
				// Clearing the local marks that the caller now owns the string. The free that
				// follows receives null, not the handle stored in rhValue.
				hValue = null;
				NTypes.free(hValue);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetDeviceDisplayName extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}
	/**
	 * Hands the device make to the caller as a native string, using the same free-on-failure,
	 * clear-on-success sequence as the id callback.
	 */
	private NDMInterfaceGetDeviceMake getDeviceMakeProc = new NDMInterfaceGetDeviceMake() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			// Conversion and store are both inside this method; only a failed store frees the new
			// string before rethrowing.
			HNString hValue = NTypes.toNativeString(intrf.getDeviceMake(pDevice));
			try {
				rhValue.setValue(hValue);
			} catch (Throwable e) {
				NTypes.free(hValue);
				throw e;
			}
			hValue = null;
			NTypes.free(hValue);
			return 0;
		}
	};

	private interface NDMInterfaceGetDeviceMake extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}
	/**
	 * Hands the device model to the caller as a native string, with the same ownership sequence as
	 * the make and id callbacks.
	 */
	private NDMInterfaceGetDeviceModel getDeviceModelProc = new NDMInterfaceGetDeviceModel() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			HNString hValue = NTypes.toNativeString(intrf.getDeviceModel(pDevice));
			try {
				rhValue.setValue(hValue);
			} catch (Throwable e) {
				NTypes.free(hValue);
				throw e;
			}
			hValue = null;
			NTypes.free(hValue);
			return 0;
		}
	};

	private interface NDMInterfaceGetDeviceModel extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}
	/**
	 * Hands the serial number to the caller as a native string; on a failed store the string is
	 * freed and the throwable rethrown.
	 */
	private NDMInterfaceGetDeviceSerialNumber getDeviceSerialNumberProc = new NDMInterfaceGetDeviceSerialNumber() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			HNString hValue = NTypes.toNativeString(intrf.getDeviceSerialNumber(pDevice));
			try {
				rhValue.setValue(hValue);
			} catch (Throwable e) {
				NTypes.free(hValue);
				throw e;
			}
			hValue = null;
			NTypes.free(hValue);
			return 0;
		}
	};

	private interface NDMInterfaceGetDeviceSerialNumber extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}
	/**
	 * Wraps the native change-notification function pointer in CaptureDeviceIsCapturingChanged so
	 * intrf can call back into native code; pParam passes through unchanged.
	 */
	private NDMInterfaceStartCaptureDeviceCapturing startCaptureDeviceCapturingProc = new NDMInterfaceStartCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, Pointer pParam) {
			try {
				intrf.startCaptureDeviceCapturing(pDevice, new NDMInterfaceV1.CaptureDeviceIsCapturingChanged(pIsCapturingChanged), pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceStartCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, Pointer pParam);
	}
	/**
	 * Returns one camera frame as an object handle that carries a reference of its own for the
	 * caller.
	 */
	private NDMInterfaceGetCameraFrame getCameraFrameProc = new NDMInterfaceGetCameraFrame() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhImage, Pointer pParam) {
			try {
				// intrf may return null. In that case the out handle is set to null and no
				// reference is taken.
				NImage image = intrf.getCameraFrame(pDevice, pParam);
				try {
					HNObject hImage = image == null ? null : image.getHandle();
					// ref adds a reference before the Java wrapper is disposed in the finally
					// below. The handle written to rhImage therefore does not depend on that
					// wrapper.
					if (image != null) {
						NObject.ref(hImage);
					}
					try {
						rhImage.setValue(hImage);
					} catch (Throwable e) {
						NObject.unref(hImage);
						throw e;
					}
					// From here the reference belongs to the caller. The local is cleared so the
					// unref below is given null rather than the handed-over handle.
					hImage = null;
					NObject.unref(hImage);
				} finally {
					// The wrapper returned by intrf is disposed on every path, including when the
					// store throws.
					if (image != null) {
						image.dispose();
					}
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCameraFrame extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhImage, Pointer pParam);
	}
	/**
	 * Forwards a stop request with the device and opaque param pointers.
	 */
	private NDMInterfaceStopCaptureDeviceCapturing stopCaptureDeviceCapturingProc = new NDMInterfaceStopCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.stopCaptureDeviceCapturing(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceStopCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}
	/**
	 * Stores whether the device is currently capturing, as intrf reports it, into rValue.
	 */
	private NDMInterfaceIsCaptureDeviceCapturing isCaptureDeviceCapturingProc = new NDMInterfaceIsCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue, Pointer pParam) {
			try {
				rValue.setValue(intrf.isCaptureDeviceCapturing(pDevice, pParam));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceIsCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue, Pointer pParam);
	}
	/**
	 * Converts the biometric type to its integer value with NTypes.getValue before writing rValue.
	 */
	private NDMInterfaceGetBiometricDeviceBiometricType getBiometricDeviceBiometricTypeProc = new NDMInterfaceGetBiometricDeviceBiometricType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(NTypes.getValue(intrf.getBiometricDeviceBiometricType(pDevice)));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetBiometricDeviceBiometricType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}
	/**
	 * Writes the vendor id integer from intrf into rValue without conversion.
	 */
	private NDMInterfaceGetBiometricDeviceVendorId getBiometricDeviceVendorIdProc = new NDMInterfaceGetBiometricDeviceVendorId() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(intrf.getBiometricDeviceVendorId(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetBiometricDeviceVendorId extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}
	/**
	 * Writes the product id from intrf.getBiometricDeviceProductId into rValue; its pointer goes
	 * into the pGetBiometricDeviceDeviceProductIdProc slot.
	 */
	private NDMInterfaceGetBiometricDeviceProductId getBiometricDeviceDeviceProductIdProc = new NDMInterfaceGetBiometricDeviceProductId() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(intrf.getBiometricDeviceProductId(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetBiometricDeviceProductId extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}
	/**
	 * Stores whether spoof detection is supported for the device into rValue.
	 */
	private NDMInterfaceIsBiometricDeviceSpoofDetectionSupported isBiometricDeviceSpoofDetectionSupportedProc = new NDMInterfaceIsBiometricDeviceSpoofDetectionSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.isBiometricDeviceSpoofDetectionSupported(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceIsBiometricDeviceSpoofDetectionSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}
	/**
	 * Reads the device's current spoof-detection setting into rValue.
	 */
	private NDMInterfaceGetBiometricDeviceSpoofDetection getBiometricDeviceSpoofDetectionProc = new NDMInterfaceGetBiometricDeviceSpoofDetection() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.getBiometricDeviceSpoofDetection(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetBiometricDeviceSpoofDetection extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}
	/**
	 * Passes the new spoof-detection setting, received as a plain boolean, to intrf together with
	 * pParam.
	 */
	private NDMInterfaceSetBiometricDeviceSpoofDetection setBiometricDeviceSpoofDetectionProc = new NDMInterfaceSetBiometricDeviceSpoofDetection() {
		@Override
		public int invoke(Pointer pDevice, boolean value, Pointer pParam) {
			try {
				intrf.setBiometricDeviceSpoofDetection(pDevice, value, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceSetBiometricDeviceSpoofDetection extends NCallback {
		int invoke(Pointer pDevice, boolean value, Pointer pParam);
	}
	/**
	 * Forwards a cancel request for the device with its param pointer.
	 */
	private NDMInterfaceCancelBiometricDevice cancelBiometricDeviceProc = new NDMInterfaceCancelBiometricDevice() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.cancelBiometricDevice(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceCancelBiometricDevice extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}
	/**
	 * Fills the caller's enum buffer at pArValue, valueLength slots long, with the supported
	 * impression types. It returns the value setObjectArray gives back instead of 0.
	 */
	private NDMInterfaceGetFScannerSupportedImpressionTypes getFScannerSupportedImpressionTypesProc = new NDMInterfaceGetFScannerSupportedImpressionTypes() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			try {
				// The NEnumArray wraps the caller's buffer pointer and length. It is disposed in
				// the finally whether or not the fill succeeds.
				NEnumArray<NFImpressionType> impressionTypes = new NEnumArray<NFImpressionType>(NFImpressionType.class, pArValue, valueLength, false);
				try {
					return impressionTypes.setObjectArray(intrf.getFScannerSupportedImpressionTypes(pDevice));
				} finally {
					impressionTypes.dispose();
				}
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetFScannerSupportedImpressionTypes extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}
	/**
	 * Fills the caller's enum buffer with the supported finger positions. As with impression
	 * types, the return value comes from setObjectArray.
	 */
	private NDMInterfaceGetFScannerSupportedPositions getFScannerSupportedPositionsProc = new NDMInterfaceGetFScannerSupportedPositions() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			try {
				// The wrapper over pArValue is released in the finally even when intrf or the fill
				// throws.
				NEnumArray<NFPosition> positions = new NEnumArray<NFPosition>(NFPosition.class, pArValue, valueLength, false);
				try {
					return positions.setObjectArray(intrf.getFScannerSupportedPositions(pDevice));
				} finally {
					positions.dispose();
				}
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetFScannerSupportedPositions extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}
	/**
	 * Runs one fingerprint capture. Native handles and arrays are wrapped as Java objects, and
	 * intrf.captureFScanner works on the image array. The images are then written back into the
	 * caller's handle array and the resulting status goes to rStatus.
	 */
	private NDMInterfaceCaptureFScanner captureFScannerProc = new NDMInterfaceCaptureFScanner() {
		@Override
		public int invoke(Pointer pDevice, HNObject hCaptureInfo, int impressionType, int position, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMInterfaceV1.NDMPreviewFScannerProc pPreview, Pointer pParam) {
			// These checks run before the try, so they throw rather than becoming an error code.
			// Callers must pass a non-null image array with at least one slot.
			if (pArhImages == null) throw new NullPointerException("pArhImages");
			if (imagesLength < 1) throw new IllegalArgumentException("imagesLength < 1");
			try {
				// Each wrapper has its own finally, released in reverse order of creation. A
				// failure at any step still disposes everything created before it.
				NObject captureInfo = NObject.fromHandle(hCaptureInfo, false, false, NObject.class);
				try {
					// Wraps objectCount attribute handles at pArhObjects so intrf receives them as
					// NFAttributes objects.
					NObjectArray<NFAttributes> arObjects = new NObjectArray<>(NFAttributes.class, pArhObjects, objectCount, false, false, false);
					try {
						// Wraps the caller's image slots; imagesLength is at least 1 here because
						// of the check above.
						NObjectArray<NImage> arImages = new NObjectArray<>(NImage.class, pArhImages, imagesLength, false, false, false);
						try {
							NFAttributes[] objects = arObjects.getObjectArray();
							try {
								NImage[] images = arImages.getObjectArray();
								// Wraps missingPositionCount enum values. intrf receives their
								// contents only when arMissingPositions is non-null, otherwise
								// null.
								NEnumArray<NFPosition> mPossitions = new NEnumArray<>(NFPosition.class, arMissingPositions, missingPositionCount);
								try {
									// impressionType and position arrive as ints and are mapped to
									// enums with get. The native preview pointer is wrapped in
									// FScannerPreview so intrf can call it during capture.
									NBiometricStatus status = intrf.captureFScanner(pDevice, captureInfo, NFImpressionType.get(impressionType), NFPosition.get(position), arMissingPositions == null ? null : mPossitions.getObjectArray(), automatic, timeoutMilliseconds, objects, images, imagesLength, new NDMInterfaceV1.FScannerPreview(pPreview), pParam);
									// Copies the images from the Java array back into the caller's
									// handle slots before the status is reported.
									arImages.setObjectArray(images);
									// A null status from intrf would throw at getValue and be
									// reported through setLastError instead of writing rStatus.
									rStatus.setValue(status.getValue());
								} finally {
									// The Java image wrappers are disposed only after their
									// handles were written back, together with the
									// missing-position wrapper.
									NObject.disposeArray(images);
									mPossitions.dispose();
								}
							} finally {
								// The attribute wrappers obtained from arObjects are disposed once
								// the inner work, successful or not, has finished.
								NObject.disposeArray(objects);
							}
						} finally {
							arImages.dispose();
						}
					} finally {
						arObjects.dispose();
					}
				} finally {
					// The capture-info wrapper made from hCaptureInfo is disposed last, after
					// every array wrapper.
					captureInfo.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceCaptureFScanner extends NCallback {
		/**
		 * Sixteen native arguments in the caller's order. The counts, boolean flag and timeout are
		 * matched by position, so this order must match the native declaration.
		 */
		int invoke(Pointer pDevice, HNObject hCaptureInfo, int impressionType, int position, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMInterfaceV1.NDMPreviewFScannerProc pPreview, Pointer pParam);
	}
	/**
	 * Fills the caller's enum buffer with the supported iris positions and returns the value from
	 * setObjectArray.
	 */
	private NDMInterfaceGetIrisScannerSupportedPositions getIrisScannerSupportedPositionsProc = new NDMInterfaceGetIrisScannerSupportedPositions() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			try {
				NEnumArray<NEPosition> positions = new NEnumArray<NEPosition>(NEPosition.class, pArValue, valueLength, false);
				try {
					return positions.setObjectArray(intrf.getIrisScannerSupportedPositions(pDevice));
				} finally {
					positions.dispose();
				}
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetIrisScannerSupportedPositions extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}
	/**
	 * Iris counterpart of the fingerprint capture, with the same wrapping, write-back and disposal
	 * order. It takes no impression type.
	 */
	private NDMInterfaceCaptureIrisScanner captureIrisScannerProc = new NDMInterfaceCaptureIrisScanner() {
		@Override
		public int invoke(Pointer pDevice, HNObject hCaptureInfo, int position, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMInterfaceV1.NDMPreviewIrisScannerProc pPreview, Pointer pParam) {
			// Same preconditions as the fingerprint capture: a non-null image array with at least
			// one slot, checked before the try.
			if (pArhImages == null) throw new NullPointerException("pArhImages");
			if (imagesLength < 1) throw new IllegalArgumentException("imagesLength < 1");
			try {
				NObject captureInfo = NObject.fromHandle(hCaptureInfo, false, false, NObject.class);
				try {
					NObjectArray<NEAttributes> arObjects = new NObjectArray<>(NEAttributes.class, pArhObjects, objectCount, false, false, false);
					try {
						NObjectArray<NImage> arImages = new NObjectArray<>(NImage.class, pArhImages, imagesLength, false, false, false);
						try {
							NEAttributes[] objects = arObjects.getObjectArray();
							try {
								NImage[] images = arImages.getObjectArray();
								// Missing iris positions are wrapped the same way; a null pointer
								// sends null to intrf.
								NEnumArray<NEPosition> mPossitions = new NEnumArray<>(NEPosition.class, arMissingPositions, missingPositionCount);
								try {
									// position maps through NEPosition.get and rImageCount is
									// passed through for intrf to fill. The preview pointer is
									// wrapped in IrisScannerPreview.
									NBiometricStatus status = intrf.captureIrisScanner(pDevice, captureInfo, NEPosition.get(position), arMissingPositions == null ? null : mPossitions.getObjectArray(), automatic, timeoutMilliseconds, objects, images, imagesLength, rImageCount, new NDMInterfaceV1.IrisScannerPreview(pPreview), pParam);
									// Writes the images produced for the caller back into its
									// handle array before the status is stored.
									arImages.setObjectArray(images);
									rStatus.setValue(status.getValue());
								} finally {
									NObject.disposeArray(images);
									mPossitions.dispose();
								}
							} finally {
								NObject.disposeArray(objects);
							}
						} finally {
							arImages.dispose();
						}
					} finally {
						arObjects.dispose();
					}
				} finally {
					captureInfo.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceCaptureIrisScanner extends NCallback {
		/**
		 * Fifteen native arguments: the fingerprint signature without impressionType.
		 * NDMPreviewIrisScannerProc is the preview type.
		 */
		int invoke(Pointer pDevice, HNObject hCaptureInfo, int position, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMInterfaceV1.NDMPreviewIrisScannerProc pPreview, Pointer pParam);
	}
	/**
	 * Stores the media type's integer value. A null result from intrf fails at getValue and
	 * becomes the setLastError result.
	 */
	private NDMInterfaceGetCaptureDeviceMediaType getCaptureDeviceMediaTypeProc = new NDMInterfaceGetCaptureDeviceMediaType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(intrf.getCaptureDeviceMediaType(pDevice).getValue());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCaptureDeviceMediaType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}
	/**
	 * Builds an object array from the formats intrf returns and hands it to the caller through
	 * parhFormats and pFormatCount via detach. The Java wrapper is disposed afterwards in the
	 * finally.
	 */
	private NDMInterfaceGetCaptureDeviceFormats getCaptureDeviceFormatsProc = new NDMInterfaceGetCaptureDeviceFormats() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount) {
			try {
				NObjectArray<NMediaFormat> f = new NObjectArray<NMediaFormat>(NMediaFormat.class, intrf.getCaptureDeviceFormats(pDevice));
				try {
					f.detach(parhFormats, pFormatCount);
				} finally {
					f.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCaptureDeviceFormats extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount);
	}
	/**
	 * Returns the current format handle with a reference for the caller, using the same ref, store
	 * and dispose sequence as the camera-frame callback.
	 */
	private NDMInterfaceGetCaptureDeviceCurrentFormat getCaptureDeviceCurrentFormatProc = new NDMInterfaceGetCaptureDeviceCurrentFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhFormat) {
			try {
				NMediaFormat format = intrf.getCaptureDeviceCurrentFormat(pDevice);
				try {
					HNObject hFormat = format == null ? null : format.getHandle();
					if (format != null) {
						NObject.ref(hFormat);
					}
					try {
						// If the store fails, the extra reference is released before rethrowing,
						// so the count stays balanced.
						rhFormat.setValue(hFormat);
					} catch (Throwable e) {
						NObject.unref(hFormat);
						throw e;
					}
					// The reference now belongs to the caller, so the local is cleared before the
					// unref.
					hFormat = null;
					NObject.unref(hFormat);
				} finally {
					if (format != null) {
						format.dispose();
					}
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCaptureDeviceCurrentFormat extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhFormat);
	}
	/**
	 * Wraps the incoming format handle as an NMediaFormat and passes it to intrf along with
	 * pParam.
	 */
	private NDMInterfaceSetCaptureDeviceCurrentFormat setCaptureDeviceCurrentFormatProc = new NDMInterfaceSetCaptureDeviceCurrentFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam) {
			try {
				NMediaFormat format = NObject.fromHandle(hFormat, false, false, NMediaFormat.class);
				intrf.setCaptureDeviceCurrentFormat(pDevice, format, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceSetCaptureDeviceCurrentFormat extends NCallback {
		int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam);
	}
	/**
	 * Returns a sound buffer handle with its own reference for the caller. A null buffer yields a
	 * null handle and no reference.
	 */
	private NDMInterfaceGetMicrophoneSoundSample getMicrophoneSoundSampleProc = new NDMInterfaceGetMicrophoneSoundSample() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhSoundBuffer, Pointer pParam) {
			try {
				NSoundBuffer soundBuffer = intrf.getMicrophoneSoundSample(pDevice, pParam);
				try {
					HNObject hSoundBuffer = soundBuffer == null ? null : soundBuffer.getHandle();
					if (soundBuffer != null) {
						NObject.ref(hSoundBuffer);
					}
					try {
						rhSoundBuffer.setValue(hSoundBuffer);
					} catch (Throwable e) {
						NObject.unref(hSoundBuffer);
						throw e;
					}
					// Ownership of the reference has passed to the caller, so the local is cleared
					// before the unref.
					hSoundBuffer = null;
					NObject.unref(hSoundBuffer);
				} finally {
					// The Java wrapper from intrf is disposed on every path once the handle has
					// been handed over or released.
					if (soundBuffer != null) {
						soundBuffer.dispose();
					}
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetMicrophoneSoundSample extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhSoundBuffer, Pointer pParam);
	}
	/**
	 * Forwards the start of a biometric device sequence with its param pointer.
	 */
	private NDMInterfaceStartBiometricDeviceSequence startBiometricDeviceSequenceProc = new NDMInterfaceStartBiometricDeviceSequence() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.startBiometricDeviceSequence(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceStartBiometricDeviceSequence extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}
	/**
	 * Forwards the end of a biometric device sequence; pairs with the start callback above.
	 */
	private NDMInterfaceEndBiometricDeviceSequence endBiometricDeviceSequenceProc = new NDMInterfaceEndBiometricDeviceSequence() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.endBiometricDeviceSequence(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceEndBiometricDeviceSequence extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}
	/**
	 * Stores whether direct connection to a device is supported; this takes no device pointer
	 * because it applies to the plugin as a whole.
	 */
	private NDMInterfaceIsConnectToDeviceSupported isConnectToDeviceSupportedProc = new NDMInterfaceIsConnectToDeviceSupported() {
		@Override
		public int invoke(BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.isConnectToDeviceSupported());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceIsConnectToDeviceSupported extends NCallback {
		int invoke(BooleanByReference rValue);
	}
	/**
	 * Hands the connection parameter descriptors to the caller via detach into parhParameters and
	 * rParameterCount, then disposes the wrapper.
	 */
	private NDMInterfaceGetConnectToDeviceParameters getConnectToDeviceParametersProc = new NDMInterfaceGetConnectToDeviceParameters() {
		@Override
		public int invoke(PointerByReference parhParameters, IntByReference rParameterCount) {
			try {
				NObjectArray<NParameterDescriptor> p = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, intrf.getConnectToDeviceParameters());
				try {
					p.detach(parhParameters, rParameterCount);
				} finally {
					p.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetConnectToDeviceParameters extends NCallback {
		int invoke(PointerByReference parhParameters, IntByReference rParameterCount);
	}
	/**
	 * Wraps the parameter bag handle and asks intrf for a device. The device's handle goes into
	 * phDevice, or null when intrf returns none.
	 */
	private NDMInterfaceConnectToDevice connectToDeviceProc = new NDMInterfaceConnectToDevice() {
		@Override
		public int invoke(HNObject hParameters, PointerByReference phDevice, Pointer pParam) {
			try {
				NPropertyBag parameters = NObject.fromHandle(hParameters, false, false, NPropertyBag.class);
				try {
					NDMDevice device = intrf.connectToDevice(parameters, pParam);
					phDevice.setValue(device == null ? null : device.getHandle());
				} finally {
					// The null check lets a parameter bag that came back as null skip disposal
					// while the finally still runs.
					if (parameters != null) {
						parameters.dispose();
					}
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceConnectToDevice extends NCallback {
		int invoke(HNObject hParameters, PointerByReference phDevice, Pointer pParam);
	}
	/**
	 * Forwards a disconnect request with device and param pointers.
	 */
	private NDMInterfaceDisconnectFromDevice disconnectFromDeviceProc = new NDMInterfaceDisconnectFromDevice() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.disconnectFromDevice(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceDisconnectFromDevice extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}
	/**
	 * Hands the device's property descriptors to the caller via detach into parhProperties and
	 * rPropertyCount, then disposes the wrapper.
	 */
	private NDMInterfaceGetDeviceProperties getDevicePropertiesProc = new NDMInterfaceGetDeviceProperties() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhProperties, IntByReference rPropertyCount) {
			try {
				NObjectArray<NPropertyDescriptor> p = new NObjectArray<NPropertyDescriptor>(NPropertyDescriptor.class, intrf.getDeviceProperties(pDevice));
				try {
					p.detach(parhProperties, rPropertyCount);
				} finally {
					p.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetDeviceProperties extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhProperties, IntByReference rPropertyCount);
	}
	/**
	 * Converts the native property name to a Java string with NTypes.toString before forwarding.
	 * It is published only when deviceEventsSupported is true.
	 */
	private NDMInterfaceDevicePropertyChanged devicePropertyChangedProc = new NDMInterfaceDevicePropertyChanged() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, HNString hPropertyName, Pointer pParam) {
			try {
				intrf.devicePropertyChanged(pDevice, pPlugin, NTypes.toString(hPropertyName), pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceDevicePropertyChanged extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, HNString hPropertyName, Pointer pParam);
	}
	/**
	 * Stores whether the camera supports focusing into rValue.
	 */
	private NDMInterfaceIsCameraFocusSupported isCameraFocusSupportedProc = new NDMInterfaceIsCameraFocusSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.isCameraFocusSupported(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceIsCameraFocusSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}
	/**
	 * Stores whether the camera supports a focus region into rValue.
	 */
	private NDMInterfaceIsCameraFocusRegionSupported isCameraFocusRegionSupportedProc = new NDMInterfaceIsCameraFocusRegionSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.isCameraFocusRegionSupported(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceIsCameraFocusRegionSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}
	/**
	 * rHasValue tells the caller whether pValue now holds a region; it is false when intrf returns
	 * null.
	 */
	private NDMInterfaceGetCameraFocusRegion getCameraFocusRegionProc = new NDMInterfaceGetCameraFocusRegion() {
		@Override
		public int invoke(Pointer pDevice, Pointer pValue, BooleanByReference rHasValue) {
			try {
				RectF value = intrf.getCameraFocusRegion(pDevice);
				rHasValue.setValue(value != null);
				// The rectangle is written into the caller's buffer at pValue through an
				// NRectFData.
				new NRectFData(pValue).setObject(value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCameraFocusRegion extends NCallback {
		int invoke(Pointer pDevice, Pointer pValue, BooleanByReference rHasValue);
	}
	/**
	 * A null pValue is forwarded as a null region; otherwise the rectangle is read from the buffer
	 * through NRectFData.
	 */
	private NDMInterfaceSetCameraFocusRegion setCameraFocusRegionProc = new NDMInterfaceSetCameraFocusRegion() {
		@Override
		public int invoke(Pointer pDevice, Pointer pValue, Pointer pParam) {
			try {
				intrf.setCameraFocusRegion(pDevice, pValue == null ? null : new NRectFData(pValue).getObject(), pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceSetCameraFocusRegion extends NCallback {
		int invoke(Pointer pDevice, Pointer pValue, Pointer pParam);
	}
	/**
	 * Forwards a focus reset request with device and param pointers.
	 */
	private NDMInterfaceResetCameraFocus resetCameraFocusProc = new NDMInterfaceResetCameraFocus() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.resetCameraFocus(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceResetCameraFocus extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}
	/**
	 * Forwards a focus request to intrf with device and param pointers.
	 */
	private NDMInterfaceFocusCamera focusCameraProc = new NDMInterfaceFocusCamera() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam) {
			try {
				intrf.focusCamera(pDevice, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceFocusCamera extends NCallback {
		int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam);
	}
	/**
	 * Stores whether still capture is supported by the camera into rValue.
	 */
	private NDMInterfaceIsCameraStillCaptureSupported isCameraStillCaptureSupportedProc = new NDMInterfaceIsCameraStillCaptureSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.isCameraStillCaptureSupported(pDevice));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceIsCameraStillCaptureSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}
	/**
	 * Hands the still-image formats to the caller via detach into parhFormats and pFormatCount,
	 * then disposes the array wrapper.
	 */
	private NDMInterfaceGetCameraStillFormats getCameraStillFormatsProc = new NDMInterfaceGetCameraStillFormats() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount) {
			try {
				NObjectArray<NVideoFormat> f = new NObjectArray<NVideoFormat>(NVideoFormat.class, intrf.getCameraStillFormats(pDevice));
				try {
					f.detach(parhFormats, pFormatCount);
				} finally {
					f.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCameraStillFormats extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount);
	}
	/**
	 * Returns the current still format handle with a reference for the caller, using the same ref,
	 * store and dispose sequence as the capture-device format callback.
	 */
	private NDMInterfaceGetCameraCurrentStillFormat getCameraCurrentStillFormatProc = new NDMInterfaceGetCameraCurrentStillFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhFormat) {
			try {
				NVideoFormat format = intrf.getCameraCurrentStillFormat(pDevice);
				try {
					HNObject hFormat = format == null ? null : format.getHandle();
					if (format != null) {
						NObject.ref(hFormat);
					}
					try {
						// On a failed store the reference taken above is released before the
						// throwable reaches the outer catch.
						rhFormat.setValue(hFormat);
					} catch (Throwable e) {
						NObject.unref(hFormat);
						throw e;
					}
					hFormat = null;
					NObject.unref(hFormat);
				} finally {
					if (format != null) {
						format.dispose();
					}
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceGetCameraCurrentStillFormat extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhFormat);
	}
	/**
	 * Wraps the incoming handle as an NVideoFormat and passes it to intrf with pParam.
	 */
	private NDMInterfaceSetCameraCurrentStillFormat setCameraCurrentStillFormatProc = new NDMInterfaceSetCameraCurrentStillFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam) {
			try {
				NVideoFormat format = NObject.fromHandle(hFormat, false, false, NVideoFormat.class);
				intrf.setCameraCurrentStillFormat(pDevice, format, pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceSetCameraCurrentStillFormat extends NCallback {
		int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam);
	}
	/**
	 * Wraps both native notification pointers, capturing-changed and still-captured, so intrf can
	 * call them, and forwards pParam unchanged.
	 */
	private NDMInterfaceStartCameraCapturing startCameraCapturingProc = new NDMInterfaceStartCameraCapturing() {
		@Override
		public int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, NDMInterfaceV1.NDMCameraStillCapturedProc pStillCaptured, Pointer pParam) {
			try {
				intrf.startCameraCapturing(pDevice, new NDMInterfaceV1.CaptureDeviceIsCapturingChanged(pIsCapturingChanged), new NDMInterfaceV1.CameraStillCaptured(pStillCaptured), pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceStartCameraCapturing extends NCallback {
		int invoke(Pointer pDevice, NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, NDMInterfaceV1.NDMCameraStillCapturedProc pStillCaptured, Pointer pParam);
	}
	/**
	 * Stores the integer value of the status returned by the still capture. A null status throws
	 * at getValue and is reported through setLastError.
	 */
	private NDMInterfaceCaptureCameraStill captureCameraStillProc = new NDMInterfaceCaptureCameraStill() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam) {
			try {
				rStatus.setValue(intrf.captureCameraStill(pDevice, pParam).getValue());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDMInterfaceCaptureCameraStill extends NCallback {
		int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam);
	}
	/**
	 * The public slots are the native struct members, in getFieldOrder order. Each starts as
	 * Pointer.NULL, which JNA defines as null, so a slot the constructor leaves unset is written
	 * as a null function pointer.
	 */
	public Pointer pGetSupportedDeviceTypesProc = Pointer.NULL;
	public Pointer pUpdateDeviceListProc = Pointer.NULL;
	public Pointer pCanUseProc = Pointer.NULL;
	/**
	 * This and the next two slots are filled only when devicesEventsSupported is true.
	 */
	public Pointer pDeviceAddedProc = Pointer.NULL;
	public Pointer pDeviceLostProc = Pointer.NULL;
	public Pointer pDeviceRemovedProc = Pointer.NULL;
	public Pointer pGetDeviceTypeProc = Pointer.NULL;
	public Pointer pGetDeviceParentProc = Pointer.NULL;
	public Pointer pGetDeviceIdProc = Pointer.NULL;
	public Pointer pGetDeviceDisplayNameProc = Pointer.NULL;
	public Pointer pGetDeviceMakeProc = Pointer.NULL;
	public Pointer pGetDeviceModelProc = Pointer.NULL;
	public Pointer pGetDeviceSerialNumberProc = Pointer.NULL;
	public Pointer pStartCaptureDeviceCapturingProc = Pointer.NULL;
	public Pointer pGetCameraFrameProc = Pointer.NULL;
	public Pointer pStopCaptureDeviceCapturingProc = Pointer.NULL;
	public Pointer pIsCaptureDeviceCapturingProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceBiometricTypeProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceVendorIdProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceDeviceProductIdProc = Pointer.NULL;
	public Pointer pIsBiometricDeviceSpoofDetectionSupportedProc = Pointer.NULL;
	public Pointer pGetBiometricDeviceSpoofDetectionProc = Pointer.NULL;
	public Pointer pSetBiometricDeviceSpoofDetectionProc = Pointer.NULL;
	public Pointer pCancelBiometricDeviceProc = Pointer.NULL;
	public Pointer pGetFScannerSupportedImpressionTypesProc = Pointer.NULL;
	public Pointer pGetFScannerSupportedPositionsProc = Pointer.NULL;
	public Pointer pCaptureFScannerProc = Pointer.NULL;
	public Pointer pGetIrisScannerSupportedPositionsProc = Pointer.NULL;
	public Pointer pCaptureIrisScannerProc = Pointer.NULL;
	public Pointer pGetCaptureDeviceMediaType = Pointer.NULL;
	public Pointer pGetCaptureDeviceFormats = Pointer.NULL;
	public Pointer pGetCaptureDeviceCurrentFormat = Pointer.NULL;
	public Pointer pSetCaptureDeviceCurrentFormat = Pointer.NULL;
	public Pointer pGetMicrophoneSoundSample = Pointer.NULL;
	public Pointer pStartBiometricDeviceSequence = Pointer.NULL;
	public Pointer pEndBiometricDeviceSequence = Pointer.NULL;
	public Pointer pIsConnectToDeviceSupported = Pointer.NULL;
	public Pointer pGetConnectToDeviceParameters = Pointer.NULL;
	public Pointer pConnectToDevice = Pointer.NULL;
	public Pointer pDisconnectFromDevice = Pointer.NULL;
	public Pointer pGetDeviceProperties = Pointer.NULL;
	/**
	 * Filled only when deviceEventsSupported is true.
	 */
	public Pointer pDevicePropertyChanged = Pointer.NULL;
	public Pointer pIsCameraFocusSupported = Pointer.NULL;
	public Pointer pIsCameraFocusRegionSupported = Pointer.NULL;
	public Pointer pGetCameraFocusRegion = Pointer.NULL;
	public Pointer pSetCameraFocusRegion = Pointer.NULL;
	public Pointer pResetCameraFocus = Pointer.NULL;
	public Pointer pFocusCamera = Pointer.NULL;
	public Pointer pIsCameraStillCaptureSupported = Pointer.NULL;
	public Pointer pGetCameraStillFormats = Pointer.NULL;
	public Pointer pGetCameraCurrentStillFormat = Pointer.NULL;
	public Pointer pSetCameraCurrentStillFormat = Pointer.NULL;
	public Pointer pStartCameraCapturing = Pointer.NULL;
	public Pointer pCaptureCameraStill = Pointer.NULL;

	/**
	 * Target of every callback. It is set once, at the start of the constructor, before any
	 * pointer is published.
	 */
	private NDMInterfaceV1 intrf;

	/**
	 * Stores the target first so the callbacks can reach it, then converts each callback object to
	 * a native pointer. Finally write() copies the filled slots into native memory.
	 */
	public NDMInterfaceV1Data(NDMInterfaceV1 value, boolean devicesEventsSupported, boolean deviceEventsSupported) {
		intrf = value;
		pGetSupportedDeviceTypesProc = NTypes.getPointerForCallback(getSupportedDeviceTypesProc);
		pUpdateDeviceListProc = NTypes.getPointerForCallback(updateDeviceListProc);
		pCanUseProc = NTypes.getPointerForCallback(canUseProc);
		// Device added, lost and removed slots are filled together and only under this list-level
		// flag; otherwise they stay null.
		if (devicesEventsSupported) {
			pDeviceAddedProc = NTypes.getPointerForCallback(deviceAddedProc);
			pDeviceLostProc = NTypes.getPointerForCallback(deviceLostProc);
			pDeviceRemovedProc = NTypes.getPointerForCallback(deviceRemovedProc);
		}
		pGetDeviceTypeProc = NTypes.getPointerForCallback(getDeviceTypeProc);
		pGetDeviceParentProc = NTypes.getPointerForCallback(getDeviceParentProc);
		pGetDeviceIdProc = NTypes.getPointerForCallback(getDeviceIdProc);
		pGetDeviceDisplayNameProc = NTypes.getPointerForCallback(getDeviceDisplayNameProc);
		pGetDeviceMakeProc = NTypes.getPointerForCallback(getDeviceMakeProc);
		pGetDeviceModelProc = NTypes.getPointerForCallback(getDeviceModelProc);
		pGetDeviceSerialNumberProc = NTypes.getPointerForCallback(getDeviceSerialNumberProc);
		pStartCaptureDeviceCapturingProc = NTypes.getPointerForCallback(startCaptureDeviceCapturingProc);
		pGetCameraFrameProc = NTypes.getPointerForCallback(getCameraFrameProc);
		pStopCaptureDeviceCapturingProc = NTypes.getPointerForCallback(stopCaptureDeviceCapturingProc);
		pIsCaptureDeviceCapturingProc = NTypes.getPointerForCallback(isCaptureDeviceCapturingProc);
		pGetBiometricDeviceBiometricTypeProc = NTypes.getPointerForCallback(getBiometricDeviceBiometricTypeProc);
		pGetBiometricDeviceVendorIdProc = NTypes.getPointerForCallback(getBiometricDeviceVendorIdProc);
		pGetBiometricDeviceDeviceProductIdProc = NTypes.getPointerForCallback(getBiometricDeviceDeviceProductIdProc);
		pIsBiometricDeviceSpoofDetectionSupportedProc = NTypes.getPointerForCallback(isBiometricDeviceSpoofDetectionSupportedProc);
		pGetBiometricDeviceSpoofDetectionProc = NTypes.getPointerForCallback(getBiometricDeviceSpoofDetectionProc);
		pSetBiometricDeviceSpoofDetectionProc = NTypes.getPointerForCallback(setBiometricDeviceSpoofDetectionProc);
		pCancelBiometricDeviceProc = NTypes.getPointerForCallback(cancelBiometricDeviceProc);
		pGetFScannerSupportedImpressionTypesProc = NTypes.getPointerForCallback(getFScannerSupportedImpressionTypesProc);
		pGetFScannerSupportedPositionsProc = NTypes.getPointerForCallback(getFScannerSupportedPositionsProc);
		pCaptureFScannerProc = NTypes.getPointerForCallback(captureFScannerProc);
		pGetIrisScannerSupportedPositionsProc = NTypes.getPointerForCallback(getIrisScannerSupportedPositionsProc);
		pCaptureIrisScannerProc = NTypes.getPointerForCallback(captureIrisScannerProc);
		pGetCaptureDeviceMediaType = NTypes.getPointerForCallback(getCaptureDeviceMediaTypeProc);
		pGetCaptureDeviceFormats = NTypes.getPointerForCallback(getCaptureDeviceFormatsProc);
		pGetCaptureDeviceCurrentFormat = NTypes.getPointerForCallback(getCaptureDeviceCurrentFormatProc);
		pSetCaptureDeviceCurrentFormat = NTypes.getPointerForCallback(setCaptureDeviceCurrentFormatProc);
		pGetMicrophoneSoundSample = NTypes.getPointerForCallback(getMicrophoneSoundSampleProc);
		pStartBiometricDeviceSequence = NTypes.getPointerForCallback(startBiometricDeviceSequenceProc);
		pEndBiometricDeviceSequence = NTypes.getPointerForCallback(endBiometricDeviceSequenceProc);
		pIsConnectToDeviceSupported = NTypes.getPointerForCallback(isConnectToDeviceSupportedProc);
		pGetConnectToDeviceParameters = NTypes.getPointerForCallback(getConnectToDeviceParametersProc);
		pConnectToDevice = NTypes.getPointerForCallback(connectToDeviceProc);
		pDisconnectFromDevice = NTypes.getPointerForCallback(disconnectFromDeviceProc);
		pGetDeviceProperties = NTypes.getPointerForCallback(getDevicePropertiesProc);
		// Property-change notification has its own per-device flag, separate from the device-list
		// events above.
		if (deviceEventsSupported) {
			pDevicePropertyChanged = NTypes.getPointerForCallback(devicePropertyChangedProc);
		}
		pIsCameraFocusSupported = NTypes.getPointerForCallback(isCameraFocusSupportedProc);
		pIsCameraFocusRegionSupported = NTypes.getPointerForCallback(isCameraFocusRegionSupportedProc);
		pGetCameraFocusRegion = NTypes.getPointerForCallback(getCameraFocusRegionProc);
		pSetCameraFocusRegion = NTypes.getPointerForCallback(setCameraFocusRegionProc);
		pResetCameraFocus = NTypes.getPointerForCallback(resetCameraFocusProc);
		pFocusCamera = NTypes.getPointerForCallback(focusCameraProc);
		pIsCameraStillCaptureSupported = NTypes.getPointerForCallback(isCameraStillCaptureSupportedProc);
		pGetCameraStillFormats = NTypes.getPointerForCallback(getCameraStillFormatsProc);
		pGetCameraCurrentStillFormat = NTypes.getPointerForCallback(getCameraCurrentStillFormatProc);
		pSetCameraCurrentStillFormat = NTypes.getPointerForCallback(setCameraCurrentStillFormatProc);
		pStartCameraCapturing = NTypes.getPointerForCallback(startCameraCapturingProc);
		pCaptureCameraStill = NTypes.getPointerForCallback(captureCameraStillProc);
		// Copies every public field into the structure's native memory so native code sees the
		// pointers just assigned. Any field changed later needs another write to reach native
		// memory.
		write();
	}

	/**
	 * Calls super.finalize, then checks intrf and each pointer field in field order, throwing a
	 * NullPointerException named after the first one found null.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (intrf == null) throw new NullPointerException("intrf");
		if (pGetSupportedDeviceTypesProc == null) throw new NullPointerException("pGetSupportedDeviceTypesProc");
		if (pUpdateDeviceListProc == null) throw new NullPointerException("pUpdateDeviceListProc");
		if (pCanUseProc == null) throw new NullPointerException("pCanUseProc");
		if (pDeviceAddedProc == null) throw new NullPointerException("pDeviceAddedProc");
		if (pDeviceLostProc == null) throw new NullPointerException("pDeviceLostProc");
		if (pDeviceRemovedProc == null) throw new NullPointerException("pDeviceRemovedProc");
		if (pGetDeviceTypeProc == null) throw new NullPointerException("pGetDeviceTypeProc");
		if (pGetDeviceParentProc == null) throw new NullPointerException("pGetDeviceParentProc");
		if (pGetDeviceIdProc == null) throw new NullPointerException("pGetDeviceIdProc");
		if (pGetDeviceDisplayNameProc == null) throw new NullPointerException("pGetDeviceDisplayNameProc");
		if (pGetDeviceMakeProc == null) throw new NullPointerException("pGetDeviceMakeProc");
		if (pGetDeviceModelProc == null) throw new NullPointerException("pGetDeviceModelProc");
		if (pGetDeviceSerialNumberProc == null) throw new NullPointerException("pGetDeviceSerialNumberProc");
		if (pStartCaptureDeviceCapturingProc == null) throw new NullPointerException("pStartCaptureDeviceCapturingProc");
		if (pGetCameraFrameProc == null) throw new NullPointerException("pGetCameraFrameProc");
		if (pStopCaptureDeviceCapturingProc == null) throw new NullPointerException("pStopCaptureDeviceCapturingProc");
		if (pIsCaptureDeviceCapturingProc == null) throw new NullPointerException("pIsCaptureDeviceCapturingProc");
		if (pGetBiometricDeviceBiometricTypeProc == null) throw new NullPointerException("pGetBiometricDeviceBiometricTypeProc");
		if (pGetBiometricDeviceVendorIdProc == null) throw new NullPointerException("pGetBiometricDeviceVendorIdProc");
		if (pGetBiometricDeviceDeviceProductIdProc == null) throw new NullPointerException("pGetBiometricDeviceDeviceProductIdProc");
		if (pIsBiometricDeviceSpoofDetectionSupportedProc == null) throw new NullPointerException("pIsBiometricDeviceSpoofDetectionSupportedProc");
		if (pGetBiometricDeviceSpoofDetectionProc == null) throw new NullPointerException("pGetBiometricDeviceSpoofDetectionProc");
		if (pSetBiometricDeviceSpoofDetectionProc == null) throw new NullPointerException("pSetBiometricDeviceSpoofDetectionProc");
		if (pCancelBiometricDeviceProc == null) throw new NullPointerException("pCancelBiometricDeviceProc");
		if (pGetFScannerSupportedImpressionTypesProc == null) throw new NullPointerException("pGetFScannerSupportedImpressionTypesProc");
		if (pGetFScannerSupportedPositionsProc == null) throw new NullPointerException("pGetFScannerSupportedPositionsProc");
		if (pCaptureFScannerProc == null) throw new NullPointerException("pCaptureFScannerProc");
		if (pGetIrisScannerSupportedPositionsProc == null) throw new NullPointerException("pGetIrisScannerSupportedPositionsProc");
		if (pCaptureIrisScannerProc == null) throw new NullPointerException("pCaptureIrisScannerProc");
		if (pGetCaptureDeviceMediaType == null) throw new NullPointerException("pGetCaptureDeviceMediaType");
		if (pGetCaptureDeviceFormats == null) throw new NullPointerException("pGetCaptureDeviceFormats");
		if (pGetCaptureDeviceCurrentFormat == null) throw new NullPointerException("pGetCaptureDeviceCurrentFormat");
		if (pSetCaptureDeviceCurrentFormat == null) throw new NullPointerException("pSetCaptureDeviceCurrentFormat");
		if (pGetMicrophoneSoundSample == null) throw new NullPointerException("pGetMicrophoneSoundSample");
		if (pStartBiometricDeviceSequence == null) throw new NullPointerException("pStartBiometricDeviceSequence");
		if (pEndBiometricDeviceSequence == null) throw new NullPointerException("pEndBiometricDeviceSequence");
		if (pIsConnectToDeviceSupported == null) throw new NullPointerException("pIsConnectToDeviceSupported");
		if (pGetConnectToDeviceParameters == null) throw new NullPointerException("pGetConnectToDeviceParameters");
		if (pConnectToDevice == null) throw new NullPointerException("pConnectToDevice");
		if (pDisconnectFromDevice == null) throw new NullPointerException("pDisconnectFromDevice");
		if (pGetDeviceProperties == null) throw new NullPointerException("pGetDeviceProperties");
		if (pDevicePropertyChanged == null) throw new NullPointerException("pDevicePropertyChanged");
		if (pIsCameraFocusSupported == null) throw new NullPointerException("pIsCameraFocusSupported");
		if (pIsCameraFocusRegionSupported == null) throw new NullPointerException("pIsCameraFocusRegionSupported");
		if (pGetCameraFocusRegion == null) throw new NullPointerException("pGetCameraFocusRegion");
		if (pSetCameraFocusRegion == null) throw new NullPointerException("pSetCameraFocusRegion");
		if (pResetCameraFocus == null) throw new NullPointerException("pResetCameraFocus");
		if (pFocusCamera == null) throw new NullPointerException("pFocusCamera");
		if (pIsCameraStillCaptureSupported == null) throw new NullPointerException("pIsCameraStillCaptureSupported");
		if (pGetCameraStillFormats == null) throw new NullPointerException("pGetCameraStillFormats");
		if (pGetCameraCurrentStillFormat == null) throw new NullPointerException("pGetCameraCurrentStillFormat");
		if (pSetCameraCurrentStillFormat == null) throw new NullPointerException("pSetCameraCurrentStillFormat");
		if (pStartCameraCapturing == null) throw new NullPointerException("pStartCameraCapturing");
		if (pCaptureCameraStill == null) throw new NullPointerException("pCaptureCameraStill");
	}

	/**
	 * JNA lays out the struct members in this order, which must match the native table slot by
	 * slot. Every name must be a public field, and inserting or reordering one shifts all later
	 * slots, so native code would reach the wrong function.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(
		"pGetSupportedDeviceTypesProc",
		"pUpdateDeviceListProc",
		"pCanUseProc",
		"pDeviceAddedProc",
		"pDeviceLostProc",
		"pDeviceRemovedProc",
		"pGetDeviceTypeProc",
		"pGetDeviceParentProc",
		"pGetDeviceIdProc",
		"pGetDeviceDisplayNameProc",
		"pGetDeviceMakeProc",
		"pGetDeviceModelProc",
		"pGetDeviceSerialNumberProc",
		"pStartCaptureDeviceCapturingProc",
		"pGetCameraFrameProc",
		"pStopCaptureDeviceCapturingProc",
		"pIsCaptureDeviceCapturingProc",
		"pGetBiometricDeviceBiometricTypeProc",
		"pGetBiometricDeviceVendorIdProc",
		"pGetBiometricDeviceDeviceProductIdProc",
		"pIsBiometricDeviceSpoofDetectionSupportedProc",
		"pGetBiometricDeviceSpoofDetectionProc",
		"pSetBiometricDeviceSpoofDetectionProc",
		"pCancelBiometricDeviceProc",
		"pGetFScannerSupportedImpressionTypesProc",
		"pGetFScannerSupportedPositionsProc",
		"pCaptureFScannerProc",
		"pGetIrisScannerSupportedPositionsProc",
		"pCaptureIrisScannerProc",
		"pGetCaptureDeviceMediaType",
		"pGetCaptureDeviceFormats",
		"pGetCaptureDeviceCurrentFormat",
		"pSetCaptureDeviceCurrentFormat",
		"pGetMicrophoneSoundSample",
		"pStartBiometricDeviceSequence",
		"pEndBiometricDeviceSequence",
		"pIsConnectToDeviceSupported",
		"pGetConnectToDeviceParameters",
		"pConnectToDevice",
		"pDisconnectFromDevice",
		"pGetDeviceProperties",
		"pDevicePropertyChanged",
		"pIsCameraFocusSupported",
		"pIsCameraFocusRegionSupported",
		"pGetCameraFocusRegion",
		"pSetCameraFocusRegion",
		"pResetCameraFocus",
		"pFocusCamera",
		"pIsCameraStillCaptureSupported",
		"pGetCameraStillFormats",
		"pGetCameraCurrentStillFormat",
		"pSetCameraCurrentStillFormat",
		"pStartCameraCapturing",
		"pCaptureCameraStill"
		);
	}
}
