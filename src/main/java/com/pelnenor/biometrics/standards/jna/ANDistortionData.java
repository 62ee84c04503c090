/*
 * Converts a distortion description to and from a 12-byte native block holding three enum codes as
 * 32-bit ints.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANDistortion;
import com.pelnenor.biometrics.standards.ANDistortionCode;
import com.pelnenor.biometrics.standards.ANDistortionMeasurementCode;
import com.pelnenor.biometrics.standards.ANDistortionSeverityCode;
import com.pelnenor.jna.NStructure;

public final class ANDistortionData extends NStructure<ANDistortion> {

	public ANDistortionData() {
		// Three 4-byte codes at offsets 0, 4 and 8, with no native-owned content to dispose.
		super(12);
	}

	@Override
	protected ANDistortion doGetObject() {
		return new ANDistortion(
				ANDistortionCode.get(getInt(0)),
				ANDistortionMeasurementCode.get(getInt(4)),
				ANDistortionSeverityCode.get(getInt(8)));
	}

	@Override
	protected void doSetObject(ANDistortion value) {
		// There is no explicit null check here. A null code field fails with NullPointerException
		// at getValue() before anything is written.
		setInt(0, value.code.getValue());
		setInt(4, value.measurementCode.getValue());
		setInt(8, value.severityCode.getValue());
	}
}
