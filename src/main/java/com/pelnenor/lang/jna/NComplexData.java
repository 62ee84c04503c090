package com.pelnenor.lang.jna;

import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NComplex;

/**
 * Native layout of a complex number: the 8-byte real part at offset 0 and the 8-byte imaginary
 * part at offset 8.
 */
public final class NComplexData extends NStructure<NComplex> {

	public NComplexData() {
		super(16);
	}

	@Override
	protected NComplex doGetObject() {
		return new NComplex(getDouble(0), getDouble(8));
	}

	@Override
	protected void doSetObject(NComplex value) {
		setDouble(0, value.real);
		setDouble(8, value.imaginary);
	}
}
