/*
 * Stores a rectangle as four doubles: left, top, width and height at offsets 0, 8, 16 and 24.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.RectD;
import com.pelnenor.jna.NStructure;

public class NRectDData extends NStructure<RectD> {

	public NRectDData() {
		super(32);
	}

	@Override
	protected RectD doGetObject() {
		double left = getDouble(0);
		double top = getDouble(8);
		// Right is rebuilt from the stored width: for left 1 and right 4, offset 16 holds 3, which
		// reads back as 1 + 3 = 4.
		double right = getDouble(0) + getDouble(16);
		double bottom = getDouble(8) + getDouble(24);
		return new RectD(left, top, right, bottom);
	}

	@Override
	protected void doSetObject(RectD value) {
		setDouble(0, value.left);
		setDouble(8, value.top);
		setDouble(16, value.right - value.left);
		setDouble(24, value.bottom - value.top);
	}
}
