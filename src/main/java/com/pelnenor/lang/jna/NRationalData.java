package com.pelnenor.lang.jna;

import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NRational;

/**
 * Native layout of a rational: the 4-byte numerator at offset 0 and the 4-byte denominator at
 * offset 4.
 */
public final class NRationalData extends NStructure<NRational> {

	public NRationalData() {
		super(8);
	}

	@Override
	protected NRational doGetObject() {
		return new NRational(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(NRational value) {
		setInt(0, value.numerator);
		setInt(4, value.denominator);
	}
}
