/*
 * Copies an ANSpectrum value to and from a 4-byte native structure, with the lower bound short at
 * offset 0 and the upper bound short at offset 2. Reading masks and then casts back to short, so a
 * stored 0xFFFF returns as -1.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANSpectrum;
import com.pelnenor.jna.NStructure;

public final class ANSpectrumData extends NStructure<ANSpectrum> {

	public ANSpectrumData() {
		super(java.lang.Short.SIZE / 8 + java.lang.Short.SIZE / 8);
	}

	@Override
	protected ANSpectrum doGetObject() {
		return new ANSpectrum((short)(getShort(0) & 0xFFFF), (short)(getShort(java.lang.Short.SIZE / 8) & 0xFFFF));
	}

	@Override
	protected void doSetObject(ANSpectrum value) {
		setShort(0, value.lowerBound);
		setShort(java.lang.Short.SIZE / 8, value.upperBound);
	}

}
