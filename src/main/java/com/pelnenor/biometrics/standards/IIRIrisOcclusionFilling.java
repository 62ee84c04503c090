/*
 * Maps the iris occlusion filling codes of the native biometrics library, 0x00 and 0x01, to Java
 * constants. Codes resolve back to constants through a map keyed by value. The static block binds
 * the native type-of function and registers it with NTypeMap as a callback. nativeTypeOf wraps the
 * handle that function returns, and passes ownership of the handle to the resulting NType.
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

public enum IIRIrisOcclusionFilling implements NEnum {

	ZERO(0x00),

	UNIT(0x01);

	private static final Map<Integer, IIRIrisOcclusionFilling> lookup = NTypes.getEnumMap(IIRIrisOcclusionFilling.class);

	private int value;

	private IIRIrisOcclusionFilling(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Looks up the constant for a native code through the map built when the class was
	 * initialized.
	 */
	public static IIRIrisOcclusionFilling get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		// The status goes through NResult.check first, so the handle is read only after the native
		// call has reported its result.
		NResult.check(IirIrisOcclusionFillingTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// A failure here leaves hType non-null, and the finally block then releases it.
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// The returned object now owns the handle
			hType = null;
			return value;
		} finally {
			NObject.unref(hType);
		}
	}

	static {
		Native.register(IIRIrisOcclusionFilling.class, NBiometrics.NATIVE_LIBRARY);

		// Registers this enumeration with NTypeMap together with the native function that yields
		// its type.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return IirIrisOcclusionFillingTypeOf(rhType);
			}
		}, IIRIrisOcclusionFilling.class);
	}

	private static native int IirIrisOcclusionFillingTypeOf(HNObjectByReference rhType);

}
