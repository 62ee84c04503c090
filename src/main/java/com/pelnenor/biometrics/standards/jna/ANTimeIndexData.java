/*
 * Copies an ANTimeIndex value to and from a 16-byte native structure of two longs. The start is at
 * offset 0 and the end at offset 8; the size is written as four 4-byte ints, which equals two
 * 8-byte longs.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANTimeIndex;
import com.pelnenor.jna.NStructure;

public final class ANTimeIndexData extends NStructure<ANTimeIndex> {

	public ANTimeIndexData() {
		super(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8);
	}

	@Override
	protected ANTimeIndex doGetObject() {
		return new ANTimeIndex(getLong(0), getLong(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8));
	}

	@Override
	protected void doSetObject(ANTimeIndex value) {
		setLong(0, value.timeIndexStart);
		setLong(java.lang.Integer.SIZE / 8 + java.lang.Integer.SIZE / 8, value.timeIndexEnd);
	}

}
