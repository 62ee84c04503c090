/*
 * Stores ByteOrder values in native memory as one int per element, with NIOTypes mapping each
 * value to and from its int code.
 */
package com.pelnenor.jna;

import com.pelnenor.io.NIOTypes;

import java.nio.ByteOrder;

/**
 * Native array of byte order values, one 4-byte int per element, converted by NIOTypes.
 */
public final class ByteOrderArray extends NativeArray<ByteOrder> {

	private static final int ELEMENT_SIZE = 4;

	public ByteOrderArray(int count) {
		super(ByteOrder.class, count, ELEMENT_SIZE);
	}

	public ByteOrderArray(ByteOrder[] values) {
		// A null input yields an empty array with nothing written.
		this(values != null ? values.length : 0);
		if (values != null) {
			write(values);
		}
	}

	@Override
	protected void read(ByteOrder[] values, int count) {
		for (int i = 0; i < count; i++) {
			values[i] = NIOTypes.getByteOrder(getInt((long) ELEMENT_SIZE * i));
		}
	}

	@Override
	protected void write(ByteOrder[] values) {
		long p = 0;
		for (ByteOrder value : values) {
			if (value == null) {
				// Elements before the null one are already written and stay in native memory.
				throw new NullPointerException("One of values elements is NULL");
			}
			setInt(p, NIOTypes.getValue(value));
			p += ELEMENT_SIZE;
		}
	}
}
