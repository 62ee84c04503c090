/*
 * Maps an FMRCore to an 8-byte native structure: x and y as shorts at offsets 0 and 2, and the
 * angle as an int at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.FMRCore;
import com.pelnenor.jna.NStructure;

public final class FMRCoreData extends NStructure<FMRCore> {

	public FMRCoreData() {
		super(8);
	}

	@Override
	protected FMRCore doGetObject() {
		return new FMRCore(getShort(0), getShort(2), getInt(4));
	}

	@Override
	protected void doSetObject(FMRCore value) {
		// Only the coordinates must be non-negative; any angle is written as given.
		if (value.x < 0) throw new IllegalArgumentException("x is less than zero");
		if (value.y < 0) throw new IllegalArgumentException("y is less than zero");
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.angle);
	}
}
