/*
 * Gives a modifiable list view over elements held by a native owner object, where every read,
 * write, insert and removal goes to native code through the owner's handle. Handles coming back
 * from native code are wrapped into Java objects, and each path releases them itself if wrapping
 * fails before a wrapper exists. Lookups by object compare handles natively one by one instead of
 * using Java equality.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NObjectCollection<E extends NObject> extends NAbstractObjectCollection<E> {

	static {
		Native.register(NObjectCollection.class, NCore.NATIVE_LIBRARY);
	}

	protected NObjectCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	@Override
	protected final E getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(this.getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			// If fromHandle throws, success stays false and the finally block releases the handle;
			// once it returns, the handle is left to the returned object.
			E value = NObject.<E>fromHandle(hValue, true, isCache(), cls);
			success = true;
			return value;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	@Override
	protected final int getAllInternal(E[] a) {
		// Two strategies: when native code can hand over its own array, that array's length
		// decides the count; otherwise a buffer sized a.length is filled and the native call
		// reports how many slots it used, e.g. a of length 10 and three elements returns 3 with
		// slots 0 to 2 filled.
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(this.getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			boolean success = false;
			try {
				// success is set as soon as the wrapper exists, so from here on dispose is the
				// cleanup and unrefArray runs only if construction failed.
				NObjectArray<E> values = new NObjectArray<E>(cls, arhValues, valueCount, true, true, isCache());
				success = true;
				try {
					values.getObjectArray(a, values.length());
					return values.length();
				} finally {
					values.dispose();
				}
			} finally {
				if (!success) {
					NObject.unrefArray(arhValues, valueCount);
				}
			}
		} else {
			int count = a.length;
			NObjectArray<E> values = new NObjectArray<E>(cls, count, true, isCache());
			try {
				count = NResult.check(this.getAllNative(NObject.toHandle(owner), values, count));
				values.getObjectArray(a, count);
			} finally {
				values.dispose();
			}
			return count;
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	protected final E[] getAllOutInternal() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(this.getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		boolean success = false;
		try {
			NObjectArray<E> values = new NObjectArray<E>(cls, arhValues, valueCount, true, true, isCache());
			success = true;
			try {
				return (E[]) values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			if (!success) {
				NObject.unrefArray(arhValues, valueCount);
			}
		}
	}

	@Override
	protected final void setInternal(int index, E value) {
		NResult.check(this.setNative(NObject.toHandle(owner), index, NObject.toHandle(value)));
	}

	@Override
	protected final int addWithOutIndexInternal(E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(this.addWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(value), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final void addInternal(int index, E value) {
		NResult.check(this.addNative(NObject.toHandle(owner), index, NObject.toHandle(value)));
	}

	@Override
	protected final int removeWithOutIndexInternal(E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(this.removeWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(value), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new NObjectReadOnlyCollection.TheItemsToArray<E>(cls, isCache());
	}

	/**
	 * Subclasses can override this; the flag is passed to every wrapper this class creates.
	 */
	protected boolean isCache() {
		return true;
	}

	@Override
	public final int indexOf(Object o) {
		// A null or non-NObject argument returns -1 without any native call.
		if (o == null || !(o instanceof NObject)) {
			return -1;
		}

		return indexOf(((NObject) o).getHandle());
	}

	public int indexOf(HNObject handle) {
		int c = this.size();

		HNObject hOwner = NObject.toHandle(owner);
		HNObjectByReference rhItem = new HNObjectByReference();
		BooleanByReference rResult = new BooleanByReference();
		// Linear scan: each element is fetched by index and compared with NObjectEquals, its
		// handle is released in the finally block even when the comparison throws, and the first
		// match wins.
		for (int i = 0; i < c; i++) {
			NResult.check(getNative(hOwner, i, rhItem));
			HNObject hItem = rhItem.getValue();
			boolean value;
			try {
				NResult.check(NObjectEquals(handle, hItem, rResult));
				value = rResult.getValue();
			} finally {
				NObject.unref(hItem);
			}
			if (value) {
				return i;
			}
		}

		return -1;
	}

	public E get(HNObject handle) {
		int index = indexOf(handle);
		// The matching element is fetched again by index, so a hit costs one more native get.
		return index == -1 ? null : getInternal(index);
	}

	protected abstract int getAllNative(HNObject hColl, NObjectArray<E> values, int count);

	private static native int NObjectEquals(HNObject hFirst, HNObject hSecond, BooleanByReference rResult);
}
