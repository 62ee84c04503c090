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
 * Enumeration that specifies the binary image compression algorithm of OtherBinaryImage field.
 */
public enum ANBinaryImageCompressionAlgorithm implements NEnum {

	/**
	 * No compression.
	 */
	NONE(0),
	/**
	 * FACSIMILE mode compresses a binary image (e.g., black & white) with 8 pixels packed to 1 byte. It implies that each data structure is followed by a series of "line" structures, each corresponding to one scan line.
	 */
	FACSIMILE(1),
	/**
	 * Vendor-specific compression.
	 */
	VENDOR(255);

	static {
		// Binds this enum's native methods to the biometrics library. This runs during class
		// initialization, so it always completes before nativeTypeOf or the type map can call
		// ANBinaryImageCompressionAlgorithmTypeOf.
		Native.register(ANBinaryImageCompressionAlgorithm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANBinaryImageCompressionAlgorithmTypeOf(rhValue);
			}
		}, ANBinaryImageCompressionAlgorithm.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANBinaryImageCompressionAlgorithmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Holds a live handle here only if fromHandle threw. After a successful wrap hValue is
			// null, so the handle now owned by the returned NType is not released.
			NObject.unref(hValue);
		}
	}

	private static native int ANBinaryImageCompressionAlgorithmTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, ANBinaryImageCompressionAlgorithm> lookup = NTypes.getEnumMap(ANBinaryImageCompressionAlgorithm.class);
	/**
	 * Gets ANBinaryImageCompressionAlgorithm by its value.
	 * @param value A value of ANBinaryImageCompressionAlgorithm to get.
	 * @return ANBinaryImageCompressionAlgorithm value with specified {@code value}.
	 */
	public static ANBinaryImageCompressionAlgorithm get(int value) {
		// Looks up by the numeric code, not the ordinal. VENDOR is found by 255 even though it is
		// the third constant.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANBinaryImageCompressionAlgorithm(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
