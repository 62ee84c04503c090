/*
 * Converts an amputation entry, a finger position code and an amputation type code, to and from an
 * 8-byte native block of two 32-bit ints.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFAmputation;
import com.pelnenor.biometrics.standards.ANFAmputationType;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFAmputationData extends NStructure<ANFAmputation> {

	public ANFAmputationData() {
		super(8);
	}

	@Override
	protected ANFAmputation doGetObject() {
		return new ANFAmputation(
				BDIFFPPosition.get(getInt(0)),
				ANFAmputationType.get(getInt(4)));
	}

	@Override
	protected void doSetObject(ANFAmputation value) {
		// Both codes are checked for null before either is written, so a failing value leaves the
		// block unchanged.
		if (value.position == null) {
			throw new NullPointerException("position");
		}
		if (value.type == null) {
			throw new NullPointerException("type");
		}
		setInt(0, value.position.getValue());
		setInt(4, value.type.getValue());
	}
}
