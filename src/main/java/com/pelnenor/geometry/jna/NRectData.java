/*
 * Converts an android Rect to and from a native struct storing left, top, width and height as
 * ints.
 */
package com.pelnenor.geometry.jna;

import android.graphics.Rect;

import com.pelnenor.jna.NStructure;

public final class NRectData extends NStructure<Rect> {

	public NRectData() {
		// Holds four 4-byte ints: x, y, width and height.
		super(16);
	}

	@Override
	protected Rect doGetObject() {
		int left = getInt(0);
		int top = getInt(4);
		// Adds width to left to get right: left 10, width 30 gives 40.
		return new Rect(left, top, left + getInt(8), top + getInt(12));
	}

	@Override
	protected void doSetObject(Rect value) {
		setInt(0, value.left);
		setInt(4, value.top);
		setInt(8, value.right - value.left);
		setInt(12, value.bottom - value.top);
	}
}
