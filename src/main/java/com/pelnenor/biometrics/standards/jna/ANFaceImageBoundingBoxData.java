/*
 * Maps an ANFaceImageBoundingBox to and from a 20-byte native block. The four offsets are ints at
 * 0, 4, 8 and 12, and the numeric code of the face position sits at offset 16.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFaceImageBoundingBox;
import com.pelnenor.biometrics.standards.ANFacePosition;
import com.pelnenor.jna.NStructure;

public final class ANFaceImageBoundingBoxData extends NStructure<ANFaceImageBoundingBox> {

	public ANFaceImageBoundingBoxData() {
		super(20);
	}

	@Override
	protected ANFaceImageBoundingBox doGetObject() {
		return new ANFaceImageBoundingBox(getInt(0), getInt(4), getInt(8), getInt(12), ANFacePosition.get(getInt(16)));
	}

	@Override
	protected void doSetObject(ANFaceImageBoundingBox value) {
		setInt(0, value.leftHorzOffset);
		setInt(4, value.rightHorzOffset);
		setInt(8, value.topVertOffset);
		setInt(12, value.bottomVertOffset);
		setInt(16, value.facePosition.getValue());
	}

}
