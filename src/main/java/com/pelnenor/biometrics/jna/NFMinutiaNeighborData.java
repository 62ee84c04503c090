/*
 * Copies a minutia neighbor to and from an 8-byte native block: index as an int at offset 0,
 * ridgeCount as a byte at 4, and the rest padding.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.jna.NStructure;

public final class NFMinutiaNeighborData extends NStructure<NFMinutiaNeighbor> {

	public NFMinutiaNeighborData() {
		super(8); // size(int) + size(byte) + padding
	}

	@Override
	protected NFMinutiaNeighbor doGetObject() {
		return new NFMinutiaNeighbor(getInt(0), getByte(4));
	}

	@Override
	protected void doSetObject(NFMinutiaNeighbor value) {
		// Negative ridge counts are rejected, except -1, which passes through unchanged.
		if ((value.ridgeCount < 0) && (value.ridgeCount != -1)) {
			throw new IllegalArgumentException("ridgeCount is less than zero");
		}
		setInt(0, value.index);
		setByte(4, value.ridgeCount);
	}

}
