/*
 * Maps the native library's codes for the previous compression of an iris image, undefined,
 * lossless or none, and lossy, to Java constants. A map keyed by value turns codes back into
 * constants. Class loading binds the native type-of function and registers it with NTypeMap.
 * nativeTypeOf calls the same function and returns its handle wrapped as an NType that owns it.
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

public enum IIRPreviousCompression implements NEnum {

	UNDEFINED(0x00),

	LOSSLESSORNONE(0x01),

	LOSSY(0x02);

	private static final Map<Integer, IIRPreviousCompression> lookup = NTypes.getEnumMap(IIRPreviousCompression.class);

	private int value;

	private IIRPreviousCompression(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Lookup is by the native code, for example 0x02 gives LOSSY, and does not depend on
	 * declaration order.
	 */
	public static IIRPreviousCompression get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(IirPreviousCompressionTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// hType stays set if fromHandle throws, and then the finally block releases it.
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// The returned object now owns the handle
			hType = null;
			return value;
		} finally {
			NObject.unref(hType);
		}
	}

	static {
		// Binding happens during class initialization, ahead of any use of
		// IirPreviousCompressionTypeOf.
		Native.register(IIRPreviousCompression.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return IirPreviousCompressionTypeOf(rhType);
			}
		}, IIRPreviousCompression.class);
	}

	private static native int IirPreviousCompressionTypeOf(HNObjectByReference rhType);

}
