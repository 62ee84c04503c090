package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.Size;
import com.pelnenor.jna.NStructure;

public final class NSizeData extends NStructure<Size> {

	public NSizeData() {
		// Holds two 4-byte ints, width at offset 0 and height at offset 4.
		super(8);
	}

	@Override
	protected Size doGetObject() {
		return new Size(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(Size value) {
		setInt(0, value.width);
		setInt(4, value.height);
	}
}
