/*
 * Maps an FMRDelta to a 16-byte native structure: x and y as shorts at offsets 0 and 2, followed
 * by three int angles at offsets 4, 8 and 12.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.FMRDelta;
import com.pelnenor.jna.NStructure;

public final class FMRDeltaData extends NStructure<FMRDelta> {

	public FMRDeltaData() {
		super(16);
	}

	@Override
	protected FMRDelta doGetObject() {
		return new FMRDelta(getShort(0), getShort(2), getInt(4), getInt(8), getInt(12));
	}

	@Override
	protected void doSetObject(FMRDelta value) {
		// Coordinates must be non-negative; the three angles are written without a check.
		if (value.x < 0) throw new IllegalArgumentException("x is less than zero");
		if (value.y < 0) throw new IllegalArgumentException("y is less than zero");
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.angle1);
		setInt(8, value.angle2);
		setInt(12, value.angle3);
	}
}
