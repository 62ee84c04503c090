/*
 * Maps image compression algorithm codes to Java constants and links the enum to its native type
 * descriptor. At class initialization the native TypeOf function is bound and registered with
 * NTypeMap. nativeTypeOf calls that function directly and wraps the returned handle as an NType.
 * get turns an integer code back into a constant through a lookup map that is built once.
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

public enum ANImageCompressionAlgorithm implements NEnum {
	NONE(0),
	WSQ_20(1),
	JPEG_B(2),
	JPEG_L(3),
	JP2(4),
	JP2_L(5),
	PNG(6),
	/**
	 * Codes are not contiguous: VENDOR has ordinal 7 but code 255, so getValue rather than
	 * ordinal() identifies a constant.
	 */
	VENDOR(255);

	private static final Map<Integer, ANImageCompressionAlgorithm> lookup = NTypes.getEnumMap(ANImageCompressionAlgorithm.class);
	private int value;

	static {
		Native.register(ANImageCompressionAlgorithm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
            public int typeOf(HNObjectByReference rhValue) {
	            return ANImageCompressionAlgorithmTypeOf(rhValue);
            }
		}, ANImageCompressionAlgorithm.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageCompressionAlgorithmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling the handle once fromHandle succeeds leaves ownership with the wrapper, so
			// the finally block releases it only when wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANImageCompressionAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANImageCompressionAlgorithm(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	private static native int ANImageCompressionAlgorithmTypeOf(HNObjectByReference rhValue);

}
