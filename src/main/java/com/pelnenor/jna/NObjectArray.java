package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Native array of handles of objects of class E. Elements read from it are wrapped with
 * {@link NObject#fromHandle(HNObject, boolean, boolean, Class)}, each wrapper taking its own
 * reference.
 */
public final class NObjectArray<E extends NObject> extends NObjectArrayBase<E> {

	private final boolean cache;

	/**
	 * Copies the handles of the given objects; each stored handle gets its own reference.
	 */
	public NObjectArray(Class<E> cls, E[] objects) {
		this(cls, objects == null ? 0 : objects.length, true, false);
		if (objects != null) {
			write(objects);
		}
	}

	/**
	 * An empty (zeroed) array for native code to fill with referenced handles.
	 */
	public NObjectArray(Class<E> cls, int count, boolean ownsHandles, boolean cache) {
		super(cls, count, ownsHandles);
		this.cache = cache;
	}

	/**
	 * Takes over an array of referenced handles allocated by native code.
	 */
	public NObjectArray(Class<E> cls, Pointer ptr, int count) {
		this(cls, ptr, count, true, true, false);
	}

	public NObjectArray(Class<E> cls, Pointer ptr, int count, boolean ownsPtr, boolean ownsHandles, boolean cache) {
		super(cls, ptr, count, ownsPtr, ownsHandles);
		this.cache = cache;
	}

	@Override
	protected void read(E[] values, int count) {
		for (int i = 0; i < count; i++) {
			HNObject hObject = new HNObject(getPointer((long) Native.POINTER_SIZE * i));
			// The NULL handle reads as null. Otherwise the wrapper adds its own reference, so it
			// stays valid after this array releases the ones it holds.
			values[i] = HNObject.NULL.equals(hObject) ? null : NObject.fromHandle(hObject, false, cache, elementClass);
		}
	}

	@Override
	protected void write(E[] values) {
		long p = 0;
		for (E value : values) {
			HNObject hOld = new HNObject(getPointer(p));
			if (value == null) {
				setPointer(p, Pointer.NULL);
			} else {
				HNObject hObject = value.getHandle();
				if (ownsHandles) {
					NObject.ref(hObject);
				}
				setPointer(p, hObject.getPointer());
			}
			// A handle this array referenced before is released once its slot is overwritten.
			if (ownsHandles) {
				NObject.unref(hOld);
			}
			p += Native.POINTER_SIZE;
		}
	}
}
