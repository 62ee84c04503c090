/*
 * Describes one distortion with three public enum fields: its kind, how it was measured and its
 * severity. Loading the class binds its native type query and registers the class with NTypeMap
 * next to ANDistortionData. nativeTypeOf returns the matching NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANDistortionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANDistortion {

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDistortionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public ANDistortionCode code;

	public ANDistortionMeasurementCode measurementCode;

	public ANDistortionSeverityCode severityCode;

	public ANDistortion() {
		// The defaults are BARREL (0x01), CALCULATED (0x02) and MILD (0x01), so the measurement
		// default is the second constant of its enum, not the first.
		this(ANDistortionCode.BARREL, ANDistortionMeasurementCode.CALCULATED, ANDistortionSeverityCode.MILD);
	}

	/**
	 * The three codes are stored without validation, and null is accepted for each.
	 */
	public ANDistortion(ANDistortionCode code, ANDistortionMeasurementCode measurementCode, ANDistortionSeverityCode severityCode) {
		this.code = code;
		this.measurementCode = measurementCode;
		this.severityCode = severityCode;
	}

	private static native int ANDistortionTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANDistortion.class, NBiometrics.NATIVE_LIBRARY);
		// The anonymous adapter lets NTypeMap reach the private native method without making that
		// method more visible.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDistortionTypeOf(rhValue);
			}

		}, ANDistortion.class, ANDistortionData.class);
	}

}
