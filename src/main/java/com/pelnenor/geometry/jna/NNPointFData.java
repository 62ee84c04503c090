/*
 * Maps a two-float point to an 8-byte structure, with x at byte offset 0 and y at offset 4.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.NPointF;
import com.pelnenor.jna.NStructure;

public class NNPointFData extends NStructure<NPointF> {

	public NNPointFData() {
		super(8);
	}

	@Override
	protected NPointF doGetObject() {
		return new NPointF(getFloat(0), getFloat(4));
	}

	@Override
	protected void doSetObject(NPointF value) {
		setFloat(0, value.x);
		setFloat(4, value.y);
	}
}
