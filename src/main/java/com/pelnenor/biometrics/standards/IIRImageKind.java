/*
 * Converts between the integer iris image kind codes used by the native biometrics library and
 * Java constants, and gets the native type descriptor for this enumeration. Codes turn into
 * constants through a map built from every constant's value. The static block binds the native
 * type-of function when the class loads, and it also registers that function with NTypeMap.
 * nativeTypeOf calls the same function.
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

public enum IIRImageKind implements NEnum {

	UNCROPPED(0x01),

	VGA(0x02),

	CROPPED(0x03),

	CROPPEDANDMASKED(0x07);

	private static final Map<Integer, IIRImageKind> lookup = NTypes.getEnumMap(IIRImageKind.class);

	private int value;

	private IIRImageKind(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * The lookup is keyed by code, not by ordinal, so gaps in the codes, such as 0x07 coming after
	 * 0x03, resolve correctly.
	 */
	public static IIRImageKind get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(IirImageKindTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// If fromHandle throws, hType is still set, so the finally block releases the handle
			// instead of leaking it.
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// The returned object now owns the handle
			hType = null;
			return value;
		} finally {
			NObject.unref(hType);
		}
	}

	static {
		// Runs once, at class load, so the native method is bound before any static call here can
		// reach it.
		Native.register(IIRImageKind.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return IirImageKindTypeOf(rhType);
			}
		}, IIRImageKind.class);
	}

	private static native int IirImageKindTypeOf(HNObjectByReference rhType);

}
