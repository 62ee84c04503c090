/*
 * Array of pointer-sized slots holding string handles. Slots are read into Java Strings with
 * NTypes.toString and written from cloned handles, and null maps to a null pointer both ways. When
 * ownsHandles is set, dispose frees the handles of the first count slots through
 * NTypes.freeStringElements before the base disposal.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

public final class StringArray extends NativeArray<String> {

	private final boolean ownsHandles;

	public StringArray(int count) {
		this(count, true);
	}

	public StringArray(String[] array) {
		this(array != null ? array.length : 0, true);
		if (array != null) {
			write(array);
		}
	}

	public StringArray(int count, boolean ownsHandles) {
		super(String.class, count, Pointer.SIZE);
		// The new block is passed to NCore.clear over its full size before any element is written.
		NCore.clear(this, size());
		this.ownsHandles = ownsHandles;
	}

	public StringArray(Pointer ptr, int count) {
		this(ptr, count, true, true);
	}

	public StringArray(Pointer ptr, int count, boolean ownsPtr, boolean ownsHandles) {
		super(String.class, ptr, count, ownsPtr, Pointer.SIZE);
		this.ownsHandles = ownsHandles;
	}

	@Override
	protected void read(String[] values, int count) {
		for (int i = 0; i < count; i++) {
			HNString hString = new HNString(getPointer(Pointer.SIZE * i));
			if (HNString.NULL.equals(hString)) {
				values[i] = null;
			} else {
				values[i] = NTypes.toString(hString);
			}
		}
	}

	@Override
	protected void write(String[] values) {
		long p = 0;
		for (String string : values) {
			if (string == null) {
				setPointer(p, Pointer.NULL);
			} else {
				NStringWrapper s = new NStringWrapper(string);
				try {
					// The stored handle is a clone, so disposing the wrapper in finally leaves the
					// slot's handle in place.
					HNString cs = NTypes.clone(s.getHandle());
					setPointer(p, cs.getPointer());
				} finally {
					s.dispose();
				}
			}
			p += Pointer.SIZE;
		}
	}

	@Override
	protected void dispose(boolean disposing) {
		if (ownsHandles) {
			NTypes.freeStringElements(this, count);
		}
		super.dispose(disposing);
	}
}
