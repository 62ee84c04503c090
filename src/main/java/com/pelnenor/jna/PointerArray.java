/*
 * Array of raw native pointers, one Pointer.SIZE slot each. Slots are read and written as int for
 * 4-byte pointers and as long otherwise.
 */
package com.pelnenor.jna;

import com.sun.jna.Pointer;

public final class PointerArray extends NativeArray<Pointer> {

	public PointerArray(Pointer[] array) {
		this(array != null ? array.length : 0);
		if (array != null) {
			write(array);
		}
	}

	public PointerArray(int count) {
		super(Pointer.class, count, Pointer.SIZE);
	}

	public PointerArray(Pointer ptr, int count) {
		this(ptr, count, true);
	}

	public PointerArray(Pointer ptr, int count, boolean ownsPtr) {
		super(Pointer.class, ptr, count, ownsPtr, Pointer.SIZE);
	}

	@Override
	protected void read(Pointer[] values, int count) {
		for (int i = 0; i < count; i++) {
			long v;
			if (Pointer.SIZE == 4) {
				v = getInt(Pointer.SIZE * i);
			} else {
				v = getLong(Pointer.SIZE * i);
			}
			// Each value becomes a new Pointer over the stored address. A zero slot yields a
			// Pointer at address 0 rather than null.
			values[i] = new Pointer(v);
		}
	}

	@Override
	protected void write(Pointer[] values) {
		long p = 0;
		for (Pointer s : values) {
			if (s != null) {
				long v = Pointer.nativeValue(s);
				if (Pointer.SIZE == 4) {
					// On 4-byte pointers the address must fit an int before it is narrowed. Null
					// elements throw below instead of storing zero.
					if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
						throw new IllegalArgumentException("One of values elements is less than minimal or greater than maximal value");
					}
					setInt(p, (int) v);
				} else {
					setLong(p, v);
				}
			} else {
				throw new NullPointerException("One of values elements is NULL");
			}
			p += Pointer.SIZE;
		}
	}
}
