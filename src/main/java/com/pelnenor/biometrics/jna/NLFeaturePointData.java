/*
 * Copies a feature point to and from an 8-byte native block: code, x and y as shorts at offsets 0,
 * 2 and 4, confidence as a byte at 6, and one byte of padding.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.jna.NStructure;

public final class NLFeaturePointData extends NStructure<NLFeaturePoint> {

	public NLFeaturePointData() {
		super(8); // 3 * size(short) + size(byte) + padding
	}

	@Override
	protected NLFeaturePoint doGetObject() {
		return new NLFeaturePoint(getShort(0), getShort(2), getShort(4), getByte(6));
	}

	@Override
	protected void doSetObject(NLFeaturePoint value) {
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		// Of the negative confidences only -1 and -2 are accepted; any other negative value
		// throws.
		if ((value.confidence < 0) && (value.confidence != -2) && (value.confidence != -1)) {
			throw new IllegalArgumentException("confidence is less than zero");
		}
		setShort(0, value.code);
		setShort(2, value.x);
		setShort(4, value.y);
		setByte(6, value.confidence);
	}

}
