package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Native array of object handles, one pointer per element. With ownsHandles each stored handle
 * holds a reference that this array releases on dispose (unless the memory was released to native
 * code first).
 */
public abstract class NObjectArrayBase<E> extends NativeArray<E> {

	protected final boolean ownsHandles;

	protected NObjectArrayBase(Class<E> elementClass, int count, boolean ownsHandles) {
		super(elementClass, count, Native.POINTER_SIZE);
		this.ownsHandles = ownsHandles;
	}

	protected NObjectArrayBase(Class<E> elementClass, Pointer ptr, int count, boolean ownsPtr, boolean ownsHandles) {
		super(elementClass, ptr, count, ownsPtr, Native.POINTER_SIZE);
		this.ownsHandles = ownsHandles;
	}

	@Override
	protected void dispose(boolean disposing) {
		// The handles are released while this memory still holds them, before the block itself is
		// freed. A released block (peer 0) holds nothing any more.
		if (ownsHandles && peer != 0 && count != 0) {
			NObject.unrefElements(this, count);
		}
		super.dispose(disposing);
	}
}
