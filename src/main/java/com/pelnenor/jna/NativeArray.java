/*
 * Fixed-count native block of equally sized elements, sized as count times elementSize and mapped
 * to and from Java arrays of elementClass. Subclasses supply read and write, which do the
 * per-element encoding; the public getters and setObjectArray check their arguments and then call
 * them. release and detach hand the block out and reset count and size to zero, so length()
 * returns 0 afterwards.
 */
package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;

public abstract class NativeArray<E> extends NMemory {

	/**
	 * Validates the arguments of both constructors before the super call. The long product avoids
	 * int overflow: count 300000000 with elementSize 8 gives 2400000000, which is above
	 * Integer.MAX_VALUE.
	 */
	private static long size(int count, int elementSize) {
		if (count < 0) {
			throw new IllegalArgumentException("count is less than zero");
		}
		if (elementSize < 1) {
			throw new IllegalArgumentException("elementSize is less than one");
		}
		return ((long) count * elementSize);
	}

	protected final Class<E> elementClass;

	protected int count;
	protected final int elementSize;

	public NativeArray(Class<E> elementClass, int count, int elementSize) {
		super(size(count, elementSize));
		if (elementClass == null) {
			throw new NullPointerException("elementClass");
		}
		this.elementClass = elementClass;
		this.count = count;
		this.elementSize = elementSize;
	}

	public NativeArray(Class<E> elementClass, Pointer ptr, int count, boolean ownsPtr, int elementSize) {
		super(ptr, size(count, elementSize), ownsPtr);
		if (elementClass == null) {
			throw new NullPointerException("elementClass");
		}
		this.elementClass = elementClass;
		this.count = count;
		this.elementSize = elementSize;
	}

	@Override
	public Pointer release() {
		// Only an owning instance may give up its pointer. When peer is already 0 the check passes
		// and a Pointer at address 0 is returned.
		if (!ownsPtr && peer != 0) {
			throw new UnsupportedOperationException("NativeArray does not own ptr");
		}

		Pointer ptr = new Pointer(peer);

		peer = 0;
		ownsPtr = false;
		count = 0;
		size = 0;

		return ptr;
	}

	public void detach(PointerByReference rValues, IntByReference rCount) {
		if (rValues == null) {
			throw new NullPointerException("rValues");
		}

		if (rCount == null) {
			throw new NullPointerException("rCount");
		}

		// Count is copied first because release sets it to zero.
		rCount.setValue(this.count);
		rValues.setValue(release());
	}

	public final E[] getObjectArray() {
		return getObjectArray(count);
	}

	@SuppressWarnings("unchecked")
	public E[] getObjectArray(int count) {
		E values[] = (E[]) Array.newInstance(elementClass, count);

		read(values, count);

		return values;
	}

	public final void getObjectArray(E[] array, int count) {
		if (array == null) {
			throw new NullPointerException("array");
		}

		if (this.count < count) {
			throw new IllegalArgumentException("count is greater than instance count");
		}

		if (array.length < count) {
			throw new IllegalArgumentException("array.length is less than count");
		}

		read(array, count);
	}

	public final int setObjectArray(E[] array) {
		boolean isNull = array == null;
		int l = isNull ? 0 : array.length;

		// With no native block the length is returned and nothing is written. A null or empty
		// array writes nothing either.
		if (this.peer == 0) {
			return l;
		}

		if (l != 0) {
			if (l > count) {
				throw new IllegalArgumentException("array length is greater than instance count");
			}
			write(array);
		}

		return l;
	}

	protected abstract void read(E[] values, int count);

	protected abstract void write(E[] array);

	public final int length() {
		return count;
	}
}
