/*
 * Maps a BDIFFPAnnotation to an 8-byte native structure of two ints, the finger position at offset
 * 0 and the annotation code at offset 4, converting each enum through its integer value in both
 * directions without validating either field.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFPAnnotation;
import com.pelnenor.biometrics.standards.BDIFFPAnnotationCode;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class BDIFFPAnnotationData extends NStructure<BDIFFPAnnotation> {

	public BDIFFPAnnotationData() {
		super(8);
	}

	@Override
	protected BDIFFPAnnotation doGetObject() {
		return new BDIFFPAnnotation(BDIFFPPosition.get(getInt(0)), BDIFFPAnnotationCode.get(getInt(4)));
	}

	@Override
	protected void doSetObject(BDIFFPAnnotation value) {
		setInt(0, value.fingerPosition.getValue());
		setInt(4, value.annotationCode.getValue());
	}

}
