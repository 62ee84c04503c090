/*
 * Represents the iris image transformation codes of the native biometrics library as Java
 * constants, with a map from code to constant and a way to get the matching native type. The
 * static block binds the native type-of function when the class loads and hands it to NTypeMap as
 * a callback. nativeTypeOf calls that function directly and wraps the handle it returns.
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

public enum IIRImageTransformation implements NEnum {

	UNDEFINED(0x00),

	STANDARD(0x01);

	/**
	 * Built from the constants above, which are already created when this static field is
	 * initialized, so it holds the codes 0x00 and 0x01.
	 */
	private static final Map<Integer, IIRImageTransformation> lookup = NTypes.getEnumMap(IIRImageTransformation.class);

	private int value;

	private IIRImageTransformation(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static IIRImageTransformation get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		// The status code goes through NResult.check before the out-parameter's handle is read.
		NResult.check(IirImageTransformationTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// Until the handle is wrapped, the finally block is responsible for releasing it, for
			// example if fromHandle throws.
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// The returned object now owns the handle
			hType = null;
			return value;
		} finally {
			NObject.unref(hType);
		}
	}

	static {
		Native.register(IIRImageTransformation.class, NBiometrics.NATIVE_LIBRARY);

		// Lets NTypeMap ask for this enumeration's native type through the same function that
		// nativeTypeOf uses.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return IirImageTransformationTypeOf(rhType);
			}
		}, IIRImageTransformation.class);
	}

	private static native int IirImageTransformationTypeOf(HNObjectByReference rhType);

}
