package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;

import java.util.Date;

/**
 * Native array of date-time values, one 8-byte native date per element. isUTC tells whether the
 * native values are UTC or local wall time.
 */
public final class DateArray extends NativeArray<Date> {

	private static final int ELEMENT_SIZE = 8;

	private final boolean isUTC;

	public DateArray(int count, boolean isUTC) {
		super(Date.class, count, ELEMENT_SIZE);
		this.isUTC = isUTC;
	}

	public DateArray(Date[] values, boolean isUTC) {
		this(values != null ? values.length : 0, isUTC);
		if (values != null) {
			write(values);
		}
	}

	@Override
	protected void read(Date[] values, int count) {
		for (int i = 0; i < count; i++) {
			values[i] = NTypes.toDate(getLong((long) ELEMENT_SIZE * i), isUTC);
		}
	}

	@Override
	protected void write(Date[] values) {
		long p = 0;
		for (Date value : values) {
			if (value == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			setLong(p, NTypes.toNativeDate(value, isUTC));
			p += ELEMENT_SIZE;
		}
	}
}
