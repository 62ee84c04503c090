/*
 * Converts millisecond spans to native durations on write and back on read, one 8-byte slot each.
 * Boxed Long arrays go through the NativeArray overrides, while primitive long arrays use the
 * private overloads reached from the long[] constructor and getLongArray.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;

/**
 * Native array of time spans, one 8-byte native duration (100 ns units) per element, read and
 * written as milliseconds.
 */
public final class DurationArray extends NativeArray<Long> {

	private static final int ELEMENT_SIZE = 8;

	public DurationArray(int count) {
		super(Long.class, count, ELEMENT_SIZE);
	}

	public DurationArray(long[] values) {
		// A null input gives an empty array with nothing written.
		this(values != null ? values.length : 0);
		if (values != null) {
			write(values);
		}
	}

	private void write(long[] values) {
		long p = 0;
		for (long value : values) {
			setLong(p, NTypes.toNativeDuration(value));
			p += ELEMENT_SIZE;
		}
	}

	private void read(long[] values, int count) {
		for (int i = 0; i < count; i++) {
			values[i] = NTypes.toDuration(getLong((long) ELEMENT_SIZE * i));
		}
	}

	@Override
	protected void read(Long[] values, int count) {
		for (int i = 0; i < count; i++) {
			values[i] = NTypes.toDuration(getLong((long) ELEMENT_SIZE * i));
		}
	}

	@Override
	protected void write(Long[] values) {
		long p = 0;
		for (Long value : values) {
			// Slots before the null element keep the values already written to them.
			if (value == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			setLong(p, NTypes.toNativeDuration(value));
			p += ELEMENT_SIZE;
		}
	}

	public long[] getLongArray() {
		return getLongArray(count);
	}

	public long[] getLongArray(int count) {
		// Asking for more elements than the array holds throws instead of reading past its end; a
		// smaller count reads just that prefix.
		if (this.count < count) {
			throw new IllegalArgumentException("count is greater than instance count");
		}
		long[] values = new long[count];
		read(values, count);
		return values;
	}
}
