/*
 * Copies an ANSourceContextRepresentation value to and from an 8-byte native structure of two
 * ints, with the reference number at offset 0 and the segment position at offset 4, without any
 * conversion or check.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANSourceContextRepresentation;
import com.pelnenor.jna.NStructure;

public final class ANSourceContextRepresentationData extends NStructure<ANSourceContextRepresentation> {

	public ANSourceContextRepresentationData() {
		super(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8);
	}

	@Override
	protected ANSourceContextRepresentation doGetObject() {
		return new ANSourceContextRepresentation(getInt(0), getInt(java.lang.Integer.SIZE / 8));
	}

	@Override
	protected void doSetObject(ANSourceContextRepresentation value) {
		setInt(0, value.referenceNumber);
		setInt(java.lang.Integer.SIZE / 8, value.segmentPosition);
	}

}
