package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPQualityMetricData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Quality score of a finger position with the algorithm that computed it.
 */
public final class ANFPQualityMetric {

	public BDIFFPPosition position;
	/**
	 * 0 to 127, or one of the markers -1 and -2 (see
	 * ANASCIIBinaryRecord.QUALITY_METRIC_SCORE_FAILED and QUALITY_METRIC_SCORE_NOT_AVAILABLE).
	 */
	public byte score;
	public short algorithmVendorId;
	public short algorithmProductId;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANFPQualityMetric.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANFPQualityMetricData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPQualityMetricTypeOf(rhValue);
			}
		}, ANFPQualityMetric.class, ANFPQualityMetricData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPQualityMetricTypeOf(rhValue));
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

	public ANFPQualityMetric(BDIFFPPosition position, byte score, short algorithmVendorId, short algorithmProductId) {
		this.position = position;
		this.score = score;
		this.algorithmVendorId = algorithmVendorId;
		this.algorithmProductId = algorithmProductId;
	}

	private static native int ANFPQualityMetricTypeOf(HNObjectByReference rhValue);

}
