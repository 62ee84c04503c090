/*
 * Copies an ANPenVector value to and from a 6-byte native structure, with x at offset 0, y at
 * offset 2 and pressure at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANPenVector;
import com.pelnenor.jna.NStructure;

public final class ANPenVectorData extends NStructure<ANPenVector> {

	public ANPenVectorData() {
		// pressure byte is padded to a short
		super(java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8);
	}

	@Override
	protected ANPenVector doGetObject() {
		// Masking reads x and y as unsigned, so a stored 65535, which comes back as the signed
		// short -1, is returned as 65535.
		return new ANPenVector(getShort(0) & 0xFFFF, getShort(Short.SIZE / 8) & 0xFFFF, (short)(getByte(java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8) & 0xFF));
	}

	@Override
	protected void doSetObject(ANPenVector value) {
		// All three range checks run before any write, so an out-of-range field leaves every slot
		// as it was.
		if (value.x < 0 || value.x > 0xFFFF) throw new IllegalArgumentException("x is out of range");
		if (value.y < 0 || value.y > 0xFFFF) throw new IllegalArgumentException("y is out of range");
		if (value.pressure < 0 || value.pressure > 0xFF) throw new IllegalArgumentException("pressure is out of range");
		setShort(0, (short)value.x);
		setShort(java.lang.Short.SIZE / 8, (short)value.y);
		setShort(java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8, (short)(byte)value.pressure);
	}

}
