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

/**
 * Compression algorithm of a finger image (FIRFingerView).
 * <p>
 * The values are the compression algorithm codes of ISO/IEC 19794-4:2005 (image compression
 * algorithm field), 0 to 5.
 */
public enum FIRImageCompressionAlgorithm implements NEnum {

	UNCOMPRESSED_NO_BIT_PACKING(0),
	UNCOMPRESSED_BIT_PACKED(1),
	WSQ(2),
	JPEG(3),
	JPEG_2000(4),
	PNG(5);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(FIRImageCompressionAlgorithm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FirImageCompressionAlgorithmTypeOf(rhValue);
			}
		}, FIRImageCompressionAlgorithm.class);
	}

	private static final Map<Integer, FIRImageCompressionAlgorithm> lookup = NTypes.getEnumMap(FIRImageCompressionAlgorithm.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirImageCompressionAlgorithmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static FIRImageCompressionAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private FIRImageCompressionAlgorithm(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int FirImageCompressionAlgorithmTypeOf(HNObjectByReference rhValue);

}
