/*
 * Maps an ANHairColor to and from an 8-byte native block of two ints: the hair color code at
 * offset 0 and the bald value code at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANHairColor;
import com.pelnenor.biometrics.standards.BDIFHairColor;
import com.pelnenor.jna.NStructure;

public final class ANHairColorData extends NStructure<ANHairColor> {

	public ANHairColorData() {
		super(8);
	}

	@Override
	protected ANHairColor doGetObject() {
		return new ANHairColor(BDIFHairColor.get(getInt(0)), BDIFHairColor.get(getInt(4)));
	}

	@Override
	protected void doSetObject(ANHairColor value) {
		// Both codes are required, and a null is rejected before anything is written.
		if (value.value == null) {
			throw new NullPointerException("value");
		}
		if (value.baldValue == null) {
			throw new NullPointerException("baldValue");
		}
		setInt(0, value.value.getValue());
		setInt(4, value.baldValue.getValue());
	}

}
