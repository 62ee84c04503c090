package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.SizeD;
import com.pelnenor.jna.NStructure;

public final class NSizeDData extends NStructure<SizeD> {

	public NSizeDData() {
		// Holds two 8-byte doubles, width at offset 0 and height at offset 8.
		super(16);
	}

	@Override
	protected SizeD doGetObject() {
		return new SizeD(getDouble(0), getDouble(8));
	}

	@Override
	protected void doSetObject(SizeD value) {
		setDouble(0, value.width);
		setDouble(8, value.height);
	}
}
