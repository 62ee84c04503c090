/*
 * Enumerates iris acquisition lighting spectrum codes and ties the enum to its native type. Class
 * initialization binds the native TypeOf function and registers an adapter for it with NTypeMap.
 * nativeTypeOf calls the same function directly, checks the result and wraps the returned handle
 * as an NType. get maps an integer code back to a constant through the lookup map.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum ANIrisAcquisitionLightingSpectrum implements NEnum {
	UNSPECIFIED(0),
	NIR(1),
	VIS(2),
	DEFINED(3),
	ANIALS_RED(4),
	ANIALS_UNDEFINED(5),
	/**
	 * Codes 0 to 5 match their ordinals, but OTHER is code 255 at ordinal 6.
	 */
	OTHER(255);

	private static final Map<Integer, ANIrisAcquisitionLightingSpectrum> lookup = NTypes.getEnumMap(ANIrisAcquisitionLightingSpectrum.class);
	private int value;

	static {
		Native.register(ANIrisAcquisitionLightingSpectrum.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
            public int typeOf(HNObjectByReference rhValue) {
	            return ANIrisAcquisitionLightingSpectrumTypeOf(rhValue);
            }
		}, ANIrisAcquisitionLightingSpectrum.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANIrisAcquisitionLightingSpectrumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// fromHandle takes over the handle. hValue is then nulled, so the finally block
			// releases the handle only if wrapping failed.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANIrisAcquisitionLightingSpectrum get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANIrisAcquisitionLightingSpectrum(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	private static native int ANIrisAcquisitionLightingSpectrumTypeOf(HNObjectByReference rhValue);

}
