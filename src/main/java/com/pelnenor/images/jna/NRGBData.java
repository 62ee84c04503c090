/*
 * Maps an NRGB colour to and from a 3-byte native structure, with red, green and blue at offsets
 * 0, 1 and 2.
 */
package com.pelnenor.images.jna;

import com.pelnenor.images.NRGB;
import com.pelnenor.jna.NStructure;

public final class NRGBData extends NStructure<NRGB> {

	public NRGBData() {
		super(3L);
	}

	@Override
	protected NRGB doGetObject() {
		// Masking with 0xFF turns each signed byte back into 0..255, so a stored -1 reads as 255.
		return new NRGB(getByte(0L) & 0xFF, getByte(1L) & 0xFF, getByte(2L) & 0xFF);
	}

	@Override
	protected void doSetObject(NRGB object) {
		// These checks stop the byte casts below from wrapping values, e.g. 256 to 0.
		if (object.red < 0 || object.red > 255) {
			throw new IllegalArgumentException("red must be in range [0..255].");
		}
		if (object.green < 0 || object.green > 255) {
			throw new IllegalArgumentException("green must be in range [0..255].");
		}
		if (object.blue < 0 || object.blue > 255) {
			throw new IllegalArgumentException("blue must be in range [0..255].");
		}
		setByte(0L, (byte) object.red);
		setByte(1L, (byte) object.green);
		setByte(2L, (byte) object.blue);
	}
}
