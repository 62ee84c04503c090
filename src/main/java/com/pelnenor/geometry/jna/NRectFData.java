/*
 * Converts an android RectF to and from a native struct of left, top, width and height floats.
 */
package com.pelnenor.geometry.jna;

import android.graphics.RectF;

import com.pelnenor.jna.NStructure;
import com.sun.jna.Pointer;

public final class NRectFData extends NStructure<RectF> {

	public NRectFData() {
		// Holds four 4-byte floats: x, y, width and height.
		super(16);
	}

	/**
	 * Reads and writes the 16 bytes at ptr.
	 */
	public NRectFData(Pointer ptr) {
		super(ptr, 16);
	}

	@Override
	protected RectF doGetObject() {
		float left = getFloat(0);
		float top = getFloat(4);
		return new RectF(left, top, left + getFloat(8), top + getFloat(12));
	}

	@Override
	protected void doSetObject(RectF value) {
		setFloat(0, value.left);
		setFloat(4, value.top);
		// Stores right minus left: 2.5 to 7.5 gives width 5.0.
		setFloat(8, value.right - value.left);
		setFloat(12, value.bottom - value.top);
	}
}
