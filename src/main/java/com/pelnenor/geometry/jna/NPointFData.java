/*
 * Converts an android PointF to and from an 8-byte native struct holding float x at offset 0 and
 * float y at offset 4.
 */
package com.pelnenor.geometry.jna;

import android.graphics.PointF;

import com.pelnenor.jna.NStructure;

public final class NPointFData extends NStructure<PointF> {

	public NPointFData() {
		super(8);
	}

	@Override
	protected PointF doGetObject() {
		return new PointF(getFloat(0), getFloat(4));
	}

	@Override
	protected void doSetObject(PointF value) {
		setFloat(0, value.x);
		setFloat(4, value.y);
	}
}
