/*
 * Converts a position descriptor, a finger position code and a portion code, to and from an 8-byte
 * native block of two 32-bit ints.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFMajorCase;
import com.pelnenor.biometrics.standards.ANFPositionDescriptor;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFPositionDescriptorData extends NStructure<ANFPositionDescriptor> {

	public ANFPositionDescriptorData() {
		super(8);
	}

	@Override
	protected ANFPositionDescriptor doGetObject() {
		return new ANFPositionDescriptor(
				BDIFFPPosition.get(getInt(0)),
				ANFMajorCase.get(getInt(4)));
	}

	@Override
	protected void doSetObject(ANFPositionDescriptor value) {
		// Both codes are checked for null before either is written.
		if (value.position == null) {
			throw new NullPointerException("position");
		}
		if (value.portion == null) {
			throw new NullPointerException("portion");
		}
		setInt(0, value.position.getValue());
		setInt(4, value.portion.getValue());
	}
}
