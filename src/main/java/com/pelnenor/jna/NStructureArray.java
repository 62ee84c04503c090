package com.pelnenor.jna;

import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

import java.lang.reflect.Method;

/**
 * Native array of structures S, each holding a value of E. Elements are converted one at a time
 * through a temporary S whose bytes are copied from or into the element's slot. With ownsContent,
 * the native content the elements hold (strings, references) is released on dispose through the
 * structure's static dispose(Pointer) method, when it has one.
 */
public final class NStructureArray<E, S extends NStructure<E>> extends NativeArray<E> {

	/**
	 * Element width, taken from a throwaway instance of the structure class.
	 */
	private static int getElementSize(Class<?> structureClass) {
		if (structureClass == null) {
			throw new NullPointerException("structureClass");
		}
		NStructure<?> value = newStructure(structureClass);
		try {
			return (int) value.size();
		} finally {
			value.dispose();
		}
	}

	private static NStructure<?> newStructure(Class<?> structureClass) {
		try {
			return (NStructure<?>) structureClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E> Class<E> elementClassOf(Class<? super E> cls) {
		return (Class<E>) cls;
	}

	private final Class<S> structureClass;
	private final boolean ownsContent;
	private final Method disposeMethod;

	public NStructureArray(Class<? super E> cls, Class<S> structureClass, int count) {
		this(cls, structureClass, count, true, NTypeMap.getStructureDisposeMethod(structureClass));
	}

	/**
	 * An empty (zeroed) array for native code to fill.
	 */
	public NStructureArray(Class<? super E> cls, Class<S> structureClass, int count, boolean ownsContent, Method disposeMethod) {
		super(NStructureArray.<E> elementClassOf(cls), count, getElementSize(structureClass));
		this.structureClass = structureClass;
		this.ownsContent = ownsContent;
		this.disposeMethod = disposeMethod;
	}

	public NStructureArray(Class<? super E> cls, Class<S> structureClass, E[] values) {
		this(cls, structureClass, values, NTypeMap.getStructureDisposeMethod(structureClass));
	}

	public NStructureArray(Class<? super E> cls, Class<S> structureClass, E[] values, Method disposeMethod) {
		this(cls, structureClass, values != null ? values.length : 0, true, disposeMethod);
		if (values != null) {
			write(values);
		}
	}

	/**
	 * Takes over a structure array allocated by native code, with its content.
	 */
	public NStructureArray(Class<? super E> cls, Class<S> structureClass, Pointer ptr, int count) {
		this(cls, structureClass, ptr, count, true, true, NTypeMap.getStructureDisposeMethod(structureClass));
	}

	public NStructureArray(Class<? super E> cls, Class<S> structureClass, Pointer ptr, int count, boolean ownsPtr, boolean ownsContent, Method disposeMethod) {
		super(NStructureArray.<E> elementClassOf(cls), ptr, count, ownsPtr, getElementSize(structureClass));
		this.structureClass = structureClass;
		this.ownsContent = ownsContent;
		this.disposeMethod = disposeMethod;
	}

	@SuppressWarnings("unchecked")
	private S newElement() {
		return (S) newStructure(structureClass);
	}

	@Override
	protected void read(E[] values, int count) {
		for (int i = 0; i < count; i++) {
			long offset = (long) elementSize * i;
			S value = newElement();
			try {
				// Only the bytes are copied: the content stays owned by this array, so the copy's
				// content is not released.
				value.write(0, getByteArray(offset, elementSize), 0, elementSize);
				values[i] = value.getObject();
			} finally {
				value.dispose();
			}
		}
	}

	@Override
	protected void write(E[] values) {
		long p = 0;
		for (E v : values) {
			if (v == null) {
				throw new NullPointerException("One of values elements is NULL");
			}
			S value = newElement();
			try {
				value.setObject(v);
				// The content created by setObject moves into this array's slot with the bytes.
				write(p, value.getByteArray(0, elementSize), 0, elementSize);
			} finally {
				value.dispose();
			}
			p += elementSize;
		}
	}

	@Override
	protected void dispose(boolean disposing) {
		// Element content is released while this memory still holds it, before the block is
		// freed. A released block (peer 0) holds nothing any more.
		if (ownsContent && disposeMethod != null && peer != 0 && count != 0) {
			NTypes.disposeElements(structureClass, this, count, disposeMethod);
		}
		super.dispose(disposing);
	}
}
