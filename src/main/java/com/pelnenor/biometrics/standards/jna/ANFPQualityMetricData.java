/*
 * Converts a fingerprint quality metric to and from a 12-byte native block holding a position
 * code, a score, and a vendor id and product id pair.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFPQualityMetric;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFPQualityMetricData extends NStructure<ANFPQualityMetric> {

	public ANFPQualityMetricData() {
		// The layout is position int at 0, score byte at 4, zero padding byte at 5, vendor short
		// at 6 and product short at 8. Bytes 10 to 11 are neither read nor written.
		super(12);
	}

	@Override
	protected ANFPQualityMetric doGetObject() {
		return new ANFPQualityMetric(
				BDIFFPPosition.get(getInt(0)),
				getByte(4),
				getShort(6),
				getShort(8));
	}

	@Override
	protected void doSetObject(ANFPQualityMetric value) {
		if (value.position == null) {
			throw new NullPointerException("position");
		}
		// Negative scores are rejected except -1 and -2, which pass through unchanged. For
		// example, -3 throws. The vendor and product ids are written without checks.
		if ((value.score < 0) && ((value.score != -1) && (value.score != -2))) {
			throw new IllegalArgumentException("score is less than zero");
		}
		setInt(0, value.position.getValue());
		setByte(4, value.score);
		setByte(5, (byte) 0);
		setShort(6, value.algorithmVendorId);
		setShort(8, value.algorithmProductId);
	}
}
