package com.pelnenor.jna;

import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Native array of NArray handles. Each element reads as the plain Java array the NArray holds.
 */
public final class ArrayArray extends NObjectArrayBase<Object> {

	/**
	 * An empty (zeroed) array for native code to fill with referenced handles.
	 */
	public ArrayArray(int count) {
		super(Object.class, count, true);
	}

	public ArrayArray(Pointer ptr, int count, boolean ownsPtr, boolean ownsHandles) {
		super(Object.class, ptr, count, ownsPtr, ownsHandles);
	}

	@Override
	protected void read(Object[] values, int count) {
		for (int i = 0; i < count; i++) {
			HNObject hArray = new HNObject(getPointer((long) Native.POINTER_SIZE * i));
			if (HNObject.NULL.equals(hArray)) {
				values[i] = null;
			} else {
				// The temporary wrapper takes its own reference and is disposed once converted.
				NArray array = NObject.fromHandle(hArray, false, false, NArray.class);
				try {
					values[i] = NArray.toArray(array);
				} finally {
					array.dispose();
				}
			}
		}
	}

	@Override
	protected void write(Object[] values) {
		long p = 0;
		for (Object value : values) {
			if (value == null) {
				setPointer(p, Pointer.NULL);
			} else {
				NArray array = NArray.fromArray(value);
				try {
					// An extra reference is stored, so the slot stays valid after the temporary
					// wrapper is disposed.
					NObject.ref(array.getHandle());
					setPointer(p, array.getHandle().getPointer());
				} finally {
					array.dispose();
				}
			}
			p += Native.POINTER_SIZE;
		}
	}
}
