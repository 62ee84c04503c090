package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.SizeF;
import com.pelnenor.jna.NStructure;

public final class NSizeFData extends NStructure<SizeF> {

	public NSizeFData() {
		// Holds two 4-byte floats, width at offset 0 and height at offset 4.
		super(8);
	}

	@Override
	protected SizeF doGetObject() {
		return new SizeF(getFloat(0), getFloat(4));
	}

	@Override
	protected void doSetObject(SizeF value) {
		setFloat(0, value.width);
		setFloat(4, value.height);
	}
}
