/*
 * Maps a fingerprint delta location to a 4-byte native block holding x and y as 16-bit values at
 * offsets 0 and 2.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFDelta;
import com.pelnenor.jna.NStructure;

public final class ANFDeltaData extends NStructure<ANFDelta> {

	public ANFDeltaData() {
		super(4);
	}

	@Override
	protected ANFDelta doGetObject() {
		return new ANFDelta(
				getShort(0),
				getShort(2));
	}

	@Override
	protected void doSetObject(ANFDelta value) {
		// Both coordinates are validated before either is written, and a negative one throws
		// IllegalArgumentException.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
	}
}
