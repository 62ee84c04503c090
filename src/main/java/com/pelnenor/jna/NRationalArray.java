/*
 * Converts NRational values to and from a native array of paired 4-byte ints. Read and write walk
 * the elements in order in 8-byte steps, so element 2 has its numerator at byte 16 and its
 * denominator at byte 20.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NRational;

/**
 * Native array of rationals, 8 bytes per element: the numerator at offset 0 and the denominator at
 * offset 4. With isUnsigned, negative parts are rejected on write and on read.
 */
public final class NRationalArray extends NativeArray<NRational> {

	private static final int ELEMENT_SIZE = 8;

	private final boolean isUnsigned;

	public NRationalArray(int count, boolean isUnsigned) {
		super(NRational.class, count, ELEMENT_SIZE);
		this.isUnsigned = isUnsigned;
	}

	public NRationalArray(NRational[] values, boolean isUnsigned) {
		this(values != null ? values.length : 0, isUnsigned);
		if (values != null) {
			write(values);
		}
	}

	@Override
	protected void read(NRational[] values, int count) {
		for (int i = 0; i < count; i++) {
			long offset = (long) ELEMENT_SIZE * i;
			int numerator = getInt(offset);
			int denominator = getInt(offset + 4);
			// In unsigned mode, a negative part read from native memory throws an
			// ArithmeticException with no message; a signed array accepts any stored int.
			if (isUnsigned && (numerator < 0 || denominator < 0)) {
				throw new ArithmeticException();
			}
			values[i] = new NRational(numerator, denominator);
		}
	}

	@Override
	protected void write(NRational[] values) {
		long p = 0;
		for (NRational value : values) {
			if (value == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			// When a write fails on one element, the elements before it are already stored in
			// native memory.
			if (isUnsigned && (value.numerator < 0 || value.denominator < 0)) {
				throw new IllegalArgumentException("One of values elements has negative numerator or denominator");
			}
			setInt(p, value.numerator);
			setInt(p + 4, value.denominator);
			p += ELEMENT_SIZE;
		}
	}
}
