/*
 * Copies a delta (x, y and three angles) to and from a 16-byte native block: the shorts at offsets
 * 0 and 2, then angle1, angle2 and angle3 at 4, 8 and 12.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.jna.NStructure;

public final class NFDeltaData extends NStructure<NFDelta> {

	public NFDeltaData() {
		super(16); // size(ushort)*2 + 3 * size(int)
	}

	@Override
	protected NFDelta doGetObject() {
		return new NFDelta(getShort(0), getShort(2), getInt(4), getInt(8), getInt(12));
	}

	@Override
	protected void doSetObject(NFDelta value) {
		// Negative coordinates are rejected before anything is written.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.angle1);
		setInt(8, value.angle2);
		setInt(12, value.angle3);
	}

}
