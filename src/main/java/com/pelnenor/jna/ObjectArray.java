/*
 * Array of pointer-sized native slots holding object handles, converted to and from Java objects
 * through NValue. A null element maps to a null pointer in both directions. ownsHandles is passed
 * on to NObjectArrayBase.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NValue;
import com.sun.jna.Pointer;

public final class ObjectArray extends NObjectArrayBase<Object> {

	public ObjectArray(int count) {
		this(count, true);
	}

	public ObjectArray(Object[] array) {
		this(array != null ? array.length : 0, true);
		if (array != null) {
			write(array);
		}
	}

	public ObjectArray(int count, boolean ownsHandles) {
		super(Object.class, count, ownsHandles);
	}

	public ObjectArray(Pointer ptr, int count) {
		this(ptr, count, true, true);
	}

	public ObjectArray(Pointer ptr, int count, boolean ownsPtr, boolean ownsHandles) {
		super(Object.class, ptr, count, ownsPtr, ownsHandles);
	}

	@Override
	protected void read(Object[] values, int count) {
		for (int i = 0; i < count; i++) {
			HNObject hObject = new HNObject(getPointer(Pointer.SIZE * i));
			if (HNObject.NULL.equals(hObject)) {
				values[i] = null;
			} else {
				// The wrapper made from the handle is disposed in finally, so it is released even
				// if toObject throws.
				NValue obj = NObject.fromHandle(hObject, false, false, NValue.class);
				try {
					values[i] = NValue.toObject(obj);
				} finally {
					if (obj != null) {
						obj.dispose();
					}
				}
			}
		}
	}

	@Override
	protected void write(Object[] values) {
		long p = 0;
		for (Object object : values) {
			if (object == null) {
				setPointer(p, Pointer.NULL);
			} else {
				NValue obj = NValue.fromObject(object);
				try {
					// ref is called on the handle before the wrapper is disposed, and the slot
					// stores that handle's pointer.
					NObject.ref(obj.getHandle());
					setPointer(p, obj.getHandle().getPointer());
				} finally {
					if (obj != null) {
						obj.dispose();
					}
				}
			}
			p += Pointer.SIZE;
		}
	}
}
