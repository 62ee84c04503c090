package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.PointD;
import com.pelnenor.jna.NStructure;

public final class NPointDData extends NStructure<PointD> {

	public NPointDData() {
		// Holds two 8-byte doubles, x at offset 0 and y at offset 8.
		super(16);
	}

	@Override
	protected PointD doGetObject() {
		return new PointD(getDouble(0), getDouble(8));
	}

	@Override
	protected void doSetObject(PointD value) {
		setDouble(0, value.x);
		setDouble(8, value.y);
	}
}
