/*
 * Exists only to run its static block, which binds one type-of native and registers this class
 * with NTypeMap. The registration also lists NMatchingSpeed, NMFusionType and NTemplateSize.
 * nativeTypeOf returns the matching native type, using the same handle ownership hand-off as the
 * other wrappers.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public class NBiometricEngineTypes {

	/**
	 * The private constructor blocks instances, so only the static members are ever used.
	 */
	private NBiometricEngineTypes() {
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricEngineTypesTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If this call throws, hValue still holds the handle and the finally releases it.
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static final native int NBiometricEngineTypesTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NBiometricEngineTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricEngineTypesTypeOf(rhValue);
			}
		}, NBiometricEngineTypes.class, NMatchingSpeed.class, NMFusionType.class, NTemplateSize.class);
	}

}
