/*
 * Converts a fingerprint minutia to and from a 16-byte native block. doSetObject validates the
 * value first and then writes every byte of the block.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFPMinutia;
import com.pelnenor.biometrics.standards.BDIFFPMinutiaType;
import com.pelnenor.jna.NStructure;

public final class ANFPMinutiaData extends NStructure<ANFPMinutia> {

	public ANFPMinutiaData() {
		// The layout is x int at 0, y int at 4, theta short at 8, quality byte at 10, one padding
		// byte at 11, and the type int at 12.
		super(16);
	}

	@Override
	protected ANFPMinutia doGetObject() {
		return new ANFPMinutia(
				getInt(0),
				getInt(4),
				getShort(8),
				getByte(10),
				BDIFFPMinutiaType.get(getInt(12)));
	}

	@Override
	protected void doSetObject(ANFPMinutia value) {
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		if (value.theta < 0) {
			throw new IllegalArgumentException("theta is less than zero");
		}
		// A quality of -1 is let through as the one accepted negative value. Any other negative
		// quality, for example -5, throws.
		if ((value.quality < 0) && (value.quality != -1)) {
			throw new IllegalArgumentException("quality is less than zero");
		}
		if (value.type == null) {
			throw new NullPointerException("type");
		}
		setInt(0, value.x);
		setInt(4, value.y);
		setShort(8, value.theta);
		setByte(10, value.quality);
		// The padding byte is written explicitly as 0, so no stale byte remains between quality
		// and type.
		setByte(11, (byte) 0);
		setInt(12, value.type.getValue());
	}
}
