/*
 * Copies an ANPoseAngles value to and from a native structure of six ints, holding the yaw, pitch
 * and roll values followed by their three uncertainties.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANPoseAngles;
import com.pelnenor.jna.NStructure;

public final class ANPoseAnglesData extends NStructure<ANPoseAngles> {

	public ANPoseAnglesData() {
		// The block is 6 × 4 = 24 bytes, with yaw, pitch and roll at offsets 0, 4 and 8 and their
		// uncertainties at 12, 16 and 20.
		super(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8);
	}

	@Override
	protected ANPoseAngles doGetObject() {
		return new ANPoseAngles(getInt(0), getInt(java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8), getInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8));
	}

	@Override
	protected void doSetObject(ANPoseAngles value) {
		// The write offsets match the read offsets in doGetObject, so a value that is written and
		// then read keeps each field in its place.
		setInt(0, value.yaw);
		setInt(java.lang.Integer.SIZE / 8, value.pitch);
		setInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8, value.roll);
		setInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8, value.yawUncertainty);
		setInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8, value.pitchUncertainty);
		setInt(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8, value.rollUncertainty);
	}

}
