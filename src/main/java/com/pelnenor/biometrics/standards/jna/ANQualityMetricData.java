/*
 * Copies an ANQualityMetric value to and from a 6-byte native structure: a score byte, one padding
 * byte, then the algorithm vendor and product ids as shorts at offsets 2 and 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANQualityMetric;
import com.pelnenor.jna.NStructure;

public final class ANQualityMetricData extends NStructure<ANQualityMetric> {

	public ANQualityMetricData() {
		super(Byte.SIZE / 8 + Byte.SIZE / 8 + java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8);
	}

	@Override
	protected ANQualityMetric doGetObject() {
		// The score byte is masked and then cast back to byte. The special score -1, stored as
		// 0xFF, is masked to 255 and then cast back to -1.
		return new ANQualityMetric((byte)(getByte(0) & 0xFF), (short)(getShort(Byte.SIZE / 8 + Byte.SIZE / 8) & 0xFFFF), (short)(getShort(java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8) & 0xFFFF));
	}

	@Override
	protected void doSetObject(ANQualityMetric value) {
		// -1 and -2 are accepted special scores
		if (value.score < 0 && value.score != -1 && value.score != -2) throw new IllegalArgumentException("score is less than zero");
		setByte(0, (byte)value.score);
		// The byte at offset 1 is padding before the shorts, and every write sets it to zero.
		setByte(Byte.SIZE / 8, (byte)0);
		setShort(Byte.SIZE / 8 + Byte.SIZE / 8, (short)value.algorithmVendorId);
		setShort(java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8, (short)value.algorithmProductId);
	}

}
