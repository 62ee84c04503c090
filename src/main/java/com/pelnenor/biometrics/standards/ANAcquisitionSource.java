/*
 * Holds acquisition source data as four public fields: a source type and three strings. Loading
 * the class binds its native type function and registers the class with NTypeMap as a structure
 * paired with ANAcquisitionSourceData. nativeTypeOf asks the native library for the type handle
 * and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAcquisitionSourceData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANAcquisitionSource {

	private static native int ANAcquisitionSourceTypeOf(HNObjectByReference rhValue);
	static {
		Native.register(ANAcquisitionSource.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAcquisitionSourceTypeOf(rhValue);
			}
		}, ANAcquisitionSource.class, ANAcquisitionSourceData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAcquisitionSourceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// The handle is released in finally only when fromHandle fails, because success clears
		// hValue first.
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The fields are public and unchecked, so any of them, including the type, may be set to null
	 * by callers.
	 */
	public ANAcquisitionSourceType acquisitionSourceType;
	public String analogToDigital;
	public String radioTransmissionFormat;
	public String specialCharacteristics;

	public ANAcquisitionSource() {
		// The default uses UNSPECIFIED and leaves all three strings null.
		this(ANAcquisitionSourceType.UNSPECIFIED, null, null, null);
	}

	public ANAcquisitionSource(ANAcquisitionSourceType acquisitionSourceType, String analogToDigital, String radioTransmissionFormat, String specialCharacteristics) {
		this.acquisitionSourceType = acquisitionSourceType;
		this.analogToDigital = analogToDigital;
		this.radioTransmissionFormat = radioTransmissionFormat;
		this.specialCharacteristics = specialCharacteristics;
	}

}
