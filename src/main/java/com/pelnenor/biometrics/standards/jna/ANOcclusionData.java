/*
 * Copies an ANOcclusion value to and from an 8-byte native structure of two ints, with the opacity
 * code at offset 0 and the type code at offset 4, each converted through its enum's get and
 * getValue.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANOcclusion;
import com.pelnenor.biometrics.standards.ANOcclusionOpacity;
import com.pelnenor.biometrics.standards.ANOcclusionType;
import com.pelnenor.jna.NStructure;

public final class ANOcclusionData extends NStructure<ANOcclusion> {

	public ANOcclusionData() {
		super(8);
	}

	@Override
	protected ANOcclusion doGetObject() {
		return new ANOcclusion(ANOcclusionOpacity.get(getInt(0)), ANOcclusionType.get(getInt(4)));
	}

	@Override
	protected void doSetObject(ANOcclusion value) {
		setInt(0, value.opacity.getValue());
		setInt(4, value.type.getValue());
	}

}
