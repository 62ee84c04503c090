/*
 * Carries six free-text descriptors of a medical device (type, manufacturer, make, model, serial
 * number and a comment) and links the class to its native structure layout. Class initialization
 * binds the native type query with JNA and registers it with NTypeMap alongside
 * ANMedicalDeviceData. nativeTypeOf() calls the same query and wraps the returned handle as an
 * NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANMedicalDeviceData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANMedicalDevice {

	public String deviceType;
	public String deviceManufacturer;
	public String deviceMake;
	public String deviceModel;
	public String deviceSerialNumber;
	
	public String comment;

	static  {
		Native.register(ANMedicalDevice.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANMedicalDeviceTypeOf(rhValue);
			}
		}, ANMedicalDevice.class, ANMedicalDeviceData.class);
	}

	/**
	 * If NObject.fromHandle throws, hValue is still set and the finally block unrefs it. On
	 * success it is cleared, so the returned NType keeps the handle.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANMedicalDeviceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Leaves every one of the six fields null.
	 */
	public ANMedicalDevice() {
		this(null, null, null, null, null, null);
	}

	public ANMedicalDevice(String deviceType, String deviceManufacturer, String deviceMake, String deviceModel, String deviceSerialNumber, String comment) {
		this.deviceType = deviceType;
		this.deviceManufacturer = deviceManufacturer;
		this.deviceMake = deviceMake;
		this.deviceModel = deviceModel;
		this.deviceSerialNumber = deviceSerialNumber;
		this.comment = comment;
	}

	private static native int ANMedicalDeviceTypeOf(HNObjectByReference rhValue);

}
