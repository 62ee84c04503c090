/*
 * Maps a fingerprint core location to a 4-byte native block holding x and y as 16-bit values at
 * offsets 0 and 2.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFCore;
import com.pelnenor.jna.NStructure;

public final class ANFCoreData extends NStructure<ANFCore> {

	public ANFCoreData() {
		super(4);
	}

	@Override
	protected ANFCore doGetObject() {
		return new ANFCore(
				getShort(0),
				getShort(2));
	}

	@Override
	protected void doSetObject(ANFCore value) {
		// Negative coordinates are rejected before any write, so the block only ever receives
		// values from 0 to 32767.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
	}
}
