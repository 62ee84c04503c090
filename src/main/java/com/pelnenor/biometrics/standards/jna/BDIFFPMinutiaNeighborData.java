/*
 * Maps a BDIFFPMinutiaNeighbor to an 8-byte native structure, with the neighbour index as an int
 * at offset 0 and the ridge count as a byte at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFPMinutiaNeighbor;
import com.pelnenor.jna.NStructure;

public final class BDIFFPMinutiaNeighborData extends NStructure<BDIFFPMinutiaNeighbor> {

	public BDIFFPMinutiaNeighborData() {
		super(8);
	}

	@Override
	protected BDIFFPMinutiaNeighbor doGetObject() {
		return new BDIFFPMinutiaNeighbor(getInt(0), getByte(4));
	}

	@Override
	protected void doSetObject(BDIFFPMinutiaNeighbor value) {
		// -1 is the only negative ridge count accepted; the index is written without any check.
		if (value.ridgeCount < 0 && value.ridgeCount != -1) {
			throw new IllegalArgumentException("ridgeCount is less than zero");
		}
		setInt(0, value.index);
		setByte(4, value.ridgeCount);
	}
}
