/*
 * Stores values of a long-based type E as a native array of 8-byte longs, one per element. The
 * base array class calls read to fill a Java array from native memory and write to copy one into
 * it. Read rebuilds each element with E's long constructor, and write stores each element's
 * getValue result.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NLongType;
import com.pelnenor.lang.NTypeMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Native array of values of a long-based type E, 8 bytes per element. Elements are read back
 * through E's public constructor taking a long.
 */
public final class NLongTypeArray<E extends NLongType> extends NativeArray<E> {

	private static final int ELEMENT_SIZE = 8;

	private Constructor<E> constructor;

	public NLongTypeArray(Class<E> cls, int count) {
		this(cls, count, null);
	}

	public NLongTypeArray(Class<E> cls, int count, Constructor<E> constructor) {
		super(cls, count, ELEMENT_SIZE);
		this.constructor = constructor;
	}

	public NLongTypeArray(Class<E> cls, E[] values) {
		this(cls, values != null ? values.length : 0, null);
		if (values != null) {
			write(values);
		}
	}

	/**
	 * The constructor is looked up on first use when none was passed in, then cached for later
	 * reads.
	 */
	private Constructor<E> getConstructor() {
		if (constructor == null) {
			constructor = NTypeMap.getLongTypeConstructor(elementClass);
		}
		return constructor;
	}

	@Override
	protected void read(E[] values, int count) {
		Constructor<E> ctor = getConstructor();
		for (int i = 0; i < count; i++) {
			try {
				// The offset is computed in long because index 300,000,000 times 8 gives byte
				// 2,400,000,000, which is above the int range.
				values[i] = ctor.newInstance(getLong((long) ELEMENT_SIZE * i));
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				// An unchecked exception from E's constructor surfaces unchanged; a checked cause
				// or an Error is wrapped in a RuntimeException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new RuntimeException(cause);
			}
		}
	}

	@Override
	protected void write(E[] values) {
		long p = 0;
		for (E value : values) {
			if (value == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			setLong(p, value.getValue());
			p += ELEMENT_SIZE;
		}
	}
}
