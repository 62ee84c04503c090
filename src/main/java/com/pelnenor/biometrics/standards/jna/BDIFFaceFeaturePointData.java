/*
 * Maps a BDIFFaceFeaturePoint to a 20-byte native structure: the type's integer value at offset 0,
 * the code byte at offset 4, and x, y and z as ints at offsets 8, 12 and 16.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFaceFeaturePoint;
import com.pelnenor.biometrics.standards.BDIFFaceFeaturePointType;
import com.pelnenor.jna.NStructure;

public final class BDIFFaceFeaturePointData extends NStructure<BDIFFaceFeaturePoint> {

	public BDIFFaceFeaturePointData() {
		super(20);
	}

	@Override
	protected BDIFFaceFeaturePoint doGetObject() {
		return new BDIFFaceFeaturePoint(BDIFFaceFeaturePointType.get(getInt(0)), getByte(4), getInt(8), getInt(12), getInt(16));
	}

	@Override
	protected void doSetObject(BDIFFaceFeaturePoint value) {
		if (value.type == null) throw new NullPointerException("type");
		// Only x and y must be non-negative; z is written as given.
		if (value.x < 0) throw new IllegalArgumentException("x is less than zero");
		if (value.y < 0) throw new IllegalArgumentException("y is less than zero");
		setInt(0, value.type.getValue());
		setByte(4, value.code);
		// The byte right after the code is set to zero on every write.
		setByte(5, (byte)0);
		setInt(8, value.x);
		setInt(12, value.y);
		setInt(16, value.z);
	}
}
