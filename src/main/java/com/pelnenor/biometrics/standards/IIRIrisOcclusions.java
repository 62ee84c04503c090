/*
 * Holds Java constants for the iris occlusion codes used by the native biometrics library, and
 * resolves codes back to constants through a map keyed by value. Binding of the native type-of
 * function happens in the static block, which also gives that function to NTypeMap. nativeTypeOf
 * calls the function, checks its status and wraps the handle it returns.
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

public enum IIRIrisOcclusions implements NEnum {

	UNDEFINED(0x00),

	BASE(0x01);

	/**
	 * Keyed by getValue, so get finds constants by native code.
	 */
	private static final Map<Integer, IIRIrisOcclusions> lookup = NTypes.getEnumMap(IIRIrisOcclusions.class);

	private int value;

	private IIRIrisOcclusions(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static IIRIrisOcclusions get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(IirIrisOcclusionsTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// Should fromHandle throw, hType is still set, so the finally block frees the handle.
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// The returned object now owns the handle
			hType = null;
			return value;
		} finally {
			NObject.unref(hType);
		}
	}

	static {
		// Class initialization runs this binding before any static method of the enum executes, so
		// the native call in nativeTypeOf is already bound.
		Native.register(IIRIrisOcclusions.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return IirIrisOcclusionsTypeOf(rhType);
			}
		}, IIRIrisOcclusions.class);
	}

	private static native int IirIrisOcclusionsTypeOf(HNObjectByReference rhType);

}
