/*
 * Maps a point with three float coordinates to a 12-byte structure holding x, y and z at byte
 * offsets 0, 4 and 8.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.NPoint3F;
import com.pelnenor.jna.NStructure;

public final class NNPoint3FData extends NStructure<NPoint3F> {

	public NNPoint3FData() {
		super(12);
	}

	@Override
	protected NPoint3F doGetObject() {
		return new NPoint3F(getFloat(0), getFloat(4), getFloat(8));
	}

	@Override
	protected void doSetObject(NPoint3F value) {
		setFloat(0, value.x);
		setFloat(4, value.y);
		setFloat(8, value.z);
	}

}
