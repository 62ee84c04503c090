/*
 * Maps an FMRMinutia to a 12-byte native structure: x and y as shorts at offsets 0 and 2, the
 * minutia type's integer value at offset 4, then angle and quality as bytes at offsets 8 and 9.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFPMinutiaType;
import com.pelnenor.biometrics.standards.FMRMinutia;
import com.pelnenor.jna.NStructure;

public final class FMRMinutiaData extends NStructure<FMRMinutia> {

	public FMRMinutiaData() {
		super(12);
	}

	@Override
	protected FMRMinutia doGetObject() {
		return new FMRMinutia(getShort(0), getShort(2), BDIFFPMinutiaType.get(getInt(4)), getByte(8), getByte(9));
	}

	@Override
	protected void doSetObject(FMRMinutia value) {
		// Every check runs before any write, so a rejected minutia leaves the structure's earlier
		// contents in place; the angle is the only field not validated.
		if (value.x < 0) throw new IllegalArgumentException("x is less than zero");
		if (value.y < 0) throw new IllegalArgumentException("y is less than zero");
		if (value.type == null) throw new NullPointerException("type");
		if (value.quality < 0) throw new IllegalArgumentException("quality is less than zero");
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.type.getValue());
		setByte(8, value.angle);
		setByte(9, value.quality);
	}
}
