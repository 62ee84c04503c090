/*
 * Copies a minutia to and from a 12-byte native block: x and y as shorts at 0 and 2, the type code
 * as an int at 4, then angle, quality, curvature and g as single bytes at 8 to 11.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.jna.NStructure;

public final class NFMinutiaData extends NStructure<NFMinutia> {

	public NFMinutiaData() {
		super(12); // size(ushort)*2 + size(int) + size(byte)*4
	}

	@Override
	protected NFMinutia doGetObject() {
		// Curvature and g are masked with 0xFF so they read back unsigned: a stored byte of -56
		// returns as 200. Angle and quality are read signed.
		return new NFMinutia(getShort(0), getShort(2), NFMinutiaType.get(getInt(4)), getByte(8), getByte(9), ((short) (getByte(10) & 0xFF)), ((short) (getByte(11) & 0xFF)));
	}

	@Override
	protected void doSetObject(NFMinutia value) {
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		if (value.type == null) {
			throw new NullPointerException("type");
		}
		if (value.quality < 0) {
			throw new IllegalArgumentException("quality is less than zero");
		}
		if ((value.g < 0) || (value.g > 255)) {
			throw new IllegalArgumentException("g must be in range [0..255].");
		}
		if ((value.curvature < 0) || (value.curvature > 255)) {
			throw new IllegalArgumentException("curvature must be in range [0..255].");
		}
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.type.getValue());
		setByte(8, value.angle);
		setByte(9, value.quality);
		// The cast keeps the low 8 bits, so the 0..255 checks above let the value survive the
		// round trip.
		setByte(10, (byte) value.curvature);
		setByte(11, (byte) value.g);
	}

}
