/*
 * Maps an ANNISTQualityMetric to and from an 8-byte native block: the finger position code is an
 * int at offset 0, and the score is a single byte at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANNISTQualityMetric;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANNISTQualityMetricData extends NStructure<ANNISTQualityMetric> {


	public ANNISTQualityMetricData() {
		super(8);
	}

	@Override
	protected ANNISTQualityMetric doGetObject() {
		return new ANNISTQualityMetric(BDIFFPPosition.get(getInt(0)), getByte(4));
	}

	@Override
	protected void doSetObject(ANNISTQualityMetric value) {
		if (value.position == null) {
			throw new NullPointerException("position");
		}
		// Negative scores other than -1 and -2 are rejected, so -3 throws, while -1, -2 and any
		// non-negative score pass.
		if ((value.score < 0) && (value.score != -1) && (value.score != -2)) {
			throw new IllegalArgumentException("score is less than zero");
		}
		setInt(0, value.position.getValue());
		setByte(4, value.score);
	}

}
