/*
 * Stores sets of flag enum constants as a native array of 4-byte ints, one int per set. Write ORs
 * the values of a set's constants into a single int. Read hands each int to the enum's getSet
 * method, which is found on first use and cached, to rebuild the set.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypeMap;

import java.lang.reflect.Method;
import java.util.EnumSet;

/**
 * Native array of flag enum values, one 4-byte int per element holding a set of flags. E is an
 * enum implementing NEnum; values are mapped to sets of its constants by its static getSet(int)
 * method.
 */
public final class NEnumSetArray<E> extends NativeArray<EnumSet<?>> {

	private static final int ELEMENT_SIZE = 4;

	/**
	 * EnumSet.class is a raw class, so it is cast through Class to match the base's EnumSet<?>
	 * element type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Class<EnumSet<?>> setClass() {
		return (Class<EnumSet<?>>) (Class) EnumSet.class;
	}

	private final Class<E> cls;
	private Method getSetMethod;

	public NEnumSetArray(Class<E> cls, int count, Method getSetMethod) {
		super(setClass(), count, ELEMENT_SIZE);
		// This check runs after the base constructor has already allocated the memory.
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		this.cls = cls;
		this.getSetMethod = getSetMethod;
	}

	public NEnumSetArray(Class<E> cls, EnumSet<?>[] values, Method getSetMethod) {
		this(cls, values != null ? values.length : 0, getSetMethod);
		if (values != null) {
			write(values);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Method getGetSetMethod() {
		// The lookup happens only on the first read, so a class without getSet fails there rather
		// than at construction.
		if (getSetMethod == null) {
			getSetMethod = NTypeMap.getEnumGetSetMethod((Class) cls);
			if (getSetMethod == null) {
				throw new IllegalArgumentException("cls does not have getSet method");
			}
		}
		return getSetMethod;
	}

	@Override
	protected void read(EnumSet<?>[] values, int count) {
		Method getSet = getGetSetMethod();
		for (int i = 0; i < count; i++) {
			values[i] = (EnumSet<?>) NEnumArray.invoke(getSet, getInt((long) ELEMENT_SIZE * i));
		}
	}

	@Override
	protected void write(EnumSet<?>[] values) {
		long p = 0;
		for (EnumSet<?> value : values) {
			if (value == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			// For example, constants with values 1 and 4 give 5, and an empty set writes 0; a
			// constant of another enum fails the cast.
			int v = 0;
			for (Object e : value) {
				v |= ((NEnum) cls.cast(e)).getValue();
			}
			setInt(p, v);
			p += ELEMENT_SIZE;
		}
	}
}
