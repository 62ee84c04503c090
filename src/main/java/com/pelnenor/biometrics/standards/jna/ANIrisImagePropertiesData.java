/*
 * Maps an ANIrisImageProperties to and from a 12-byte native block of three ints: the horizontal
 * orientation code at 0, the vertical orientation code at 4 and the scan type at 8.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANIrisImageProperties;
import com.pelnenor.biometrics.standards.BDIFIrisOrientation;
import com.pelnenor.biometrics.standards.BDIFIrisScanType;
import com.pelnenor.jna.NStructure;

public final class ANIrisImagePropertiesData extends NStructure<ANIrisImageProperties> {

	public ANIrisImagePropertiesData() {
		super(12);
	}

	@Override
	protected ANIrisImageProperties doGetObject() {
		return new ANIrisImageProperties(BDIFIrisOrientation.get(getInt(0)), BDIFIrisOrientation.get(getInt(4)), BDIFIrisScanType.get(getInt(8)));
	}

	@Override
	protected void doSetObject(ANIrisImageProperties value) {
		// All three enum values are required. Each null is rejected with the field's name before
		// any int is written, so a rejected value never leaves the block half updated.
		if (value.horzOrientation == null) {
			throw new NullPointerException("horzOrientation");
		}
		if (value.vertOrientation == null) {
			throw new NullPointerException("vertOrientation");
		}
		if (value.scanType == null) {
			throw new NullPointerException("scanType");
		}
		setInt(0, value.horzOrientation.getValue());
		setInt(4, value.vertOrientation.getValue());
		setInt(8, value.scanType.getValue());
	}

}
