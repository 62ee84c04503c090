/*
 * Stores an alternate segment's finger position as a single 32-bit code in a 4-byte native block.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFAlternateSegment;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFAlternateSegmentData extends NStructure<ANFAlternateSegment> {

	public ANFAlternateSegmentData() {
		super(4);
	}

	@Override
	protected ANFAlternateSegment doGetObject() {
		return new ANFAlternateSegment(BDIFFPPosition.get(getInt(0)));
	}

	@Override
	protected void doSetObject(ANFAlternateSegment value) {
		// Rejects a missing position before anything is written, so the block is never left half
		// set.
		if (value.position == null) {
			throw new NullPointerException("position");
		}
		setInt(0, value.position.getValue());
	}
}
