/*
 * Pairs a finger position with a quality score and registers the class as a native structure
 * backed by ANNISTQualityMetricData. The static block must bind ANNistQualityMetricTypeOf through
 * JNA before NTypeMap or nativeTypeOf() can call it, and class initialization guarantees that
 * order.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANNISTQualityMetricData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANNISTQualityMetric {

	public BDIFFPPosition position;
	/**
	 * Java bytes are signed, so a stored score ranges from -128 to 127.
	 */
	public byte score;

	static  {
		Native.register(ANNISTQualityMetric.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANNistQualityMetricTypeOf(rhValue);
			}
		}, ANNISTQualityMetric.class, ANNISTQualityMetricData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANNistQualityMetricTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Defaults to BDIFFPPosition.UNKNOWN and a score of 0 rather than to nulls.
	 */
	public ANNISTQualityMetric() {
		this(BDIFFPPosition.UNKNOWN, (byte) 0);
	}

	public ANNISTQualityMetric(BDIFFPPosition position, byte score) {
		this.position = position;
		this.score = score;
	}

	private static native int ANNistQualityMetricTypeOf(HNObjectByReference rhValue);

}
