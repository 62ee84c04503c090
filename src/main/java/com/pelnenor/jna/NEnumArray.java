package com.pelnenor.jna;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Pointer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Native array of enum values, one 4-byte int per element. E is an enum implementing NEnum; values
 * are mapped to its constants by its static get(int) method.
 */
public final class NEnumArray<E> extends NativeArray<E> {

	private static final int ELEMENT_SIZE = 4;

	private Method getMethod;

	public NEnumArray(Class<E> cls, int count) {
		this(cls, count, null);
	}

	public NEnumArray(Class<E> cls, int count, Method getMethod) {
		super(cls, count, ELEMENT_SIZE);
		this.getMethod = getMethod;
	}

	public NEnumArray(Class<E> cls, Enum<?>[] values, Method getMethod) {
		this(cls, values != null ? values.length : 0, getMethod);
		if (values != null) {
			writeValues(values);
		}
	}

	/**
	 * Wraps an array that the native caller owns: it is not freed on dispose.
	 */
	public NEnumArray(Class<E> cls, Pointer ptr, int count) {
		this(cls, ptr, count, false);
	}

	public NEnumArray(Class<E> cls, Pointer ptr, int count, boolean ownsPtr) {
		super(cls, ptr, count, ownsPtr, ELEMENT_SIZE);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Method getGetMethod() {
		if (getMethod == null) {
			getMethod = NTypeMap.getEnumGetMethod((Class) elementClass);
		}
		return getMethod;
	}

	@Override
	protected void read(E[] values, int count) {
		Method get = getGetMethod();
		for (int i = 0; i < count; i++) {
			values[i] = elementClass.cast(invoke(get, getInt((long) ELEMENT_SIZE * i)));
		}
	}

	@Override
	protected void write(E[] values) {
		writeValues(values);
	}

	private void writeValues(Object[] values) {
		long p = 0;
		for (Object value : values) {
			if (value == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			setInt(p, ((NEnum) elementClass.cast(value)).getValue());
			p += ELEMENT_SIZE;
		}
	}

	/**
	 * Calls a static enum conversion method. An exception it throws is passed on as it is when
	 * unchecked.
	 */
	static Object invoke(Method method, int value) {
		try {
			return method.invoke(null, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
