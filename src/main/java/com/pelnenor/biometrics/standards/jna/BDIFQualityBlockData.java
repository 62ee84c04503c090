/*
 * Maps a BDIFQualityBlock to a 6-byte native structure: the quality score as a byte at offset 0,
 * then the vendor ID and algorithm ID as shorts at offsets 2 and 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFQualityBlock;
import com.pelnenor.jna.NStructure;

public final class BDIFQualityBlockData extends NStructure<BDIFQualityBlock> {

	public BDIFQualityBlockData() {
		super(6);
	}

	@Override
	protected BDIFQualityBlock doGetObject() {
		return new BDIFQualityBlock(getByte(0), getShort(2), getShort(4));
	}

	@Override
	protected void doSetObject(BDIFQualityBlock value) {
		// Both IDs must be non-negative; the score is written without a check.
		if (value.qualityAlgorithmVendorId < 0) throw new IllegalArgumentException("qualityAlgorithmVendorId is less than zero");
		if (value.qualityAlgorithmId < 0) throw new IllegalArgumentException("qualityAlgorithmId is less than zero");
		setByte(0, value.qualityScore);
		setShort(2, value.qualityAlgorithmVendorId);
		setShort(4, value.qualityAlgorithmId);
	}
}
