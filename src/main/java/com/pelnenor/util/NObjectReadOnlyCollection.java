/*
 * Read-only counterpart that exposes elements owned by a native object through index reads, bulk
 * copies and handle-based searches, and adds no methods that change the contents. Read paths
 * follow the same release-on-failure pattern for returned handles, and the nested converter turns
 * a raw native array into Java objects for the base class's list conversion; the modifiable
 * collection reuses that converter too.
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

public abstract class NObjectReadOnlyCollection<E extends NObject> extends NAbstractObjectReadOnlyCollection<E> {

	static {
		Native.register(NObjectReadOnlyCollection.class, NCore.NATIVE_LIBRARY);
	}

	protected NObjectReadOnlyCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	@Override
	protected final E getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(this.getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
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
		// When array handout is supported, native code allocates the array and reports its length,
		// which is what this returns, independent of a.length.
		if (supportsGetAllOut()) {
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
				// The capacity a.length goes in, and the value returned through NResult.check
				// becomes the number of slots copied and returned.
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
		// Both the array pointer and its element count are out-parameters; if the wrapper
		// constructor fails, those handles are released by count with unrefArray.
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
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new TheItemsToArray<E>(cls, isCache());
	}

	protected boolean isCache() {
		return true;
	}

	@Override
	public final int indexOf(Object o) {
		if (o == null || !(o instanceof NObject)) {
			return -1;
		}

		return indexOf(((NObject) o).getHandle());
	}

	public int indexOf(HNObject handle) {
		// size() is read once before the loop, and the two by-reference holders are reused on
		// every iteration.
		int c = this.size();

		HNObject hOwner = NObject.toHandle(owner);
		HNObjectByReference rhItem = new HNObjectByReference();
		BooleanByReference rResult = new BooleanByReference();
		for (int i = 0; i < c; i++) {
			NResult.check(getNative(hOwner, i, rhItem));
			HNObject hItem = rhItem.getValue();
			boolean value;
			try {
				NResult.check(NObjectEquals(handle, hItem, rResult));
				value = rResult.getValue();
			} finally {
				// Releasing here keeps the per-item reference from leaking for every element
				// examined, including when NObjectEquals fails.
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
		return index == -1 ? null : getInternal(index);
	}

	protected abstract int getAllNative(HNObject hColl, NObjectArray<E> values, int count);

	private static native int NObjectEquals(HNObject hFirst, HNObject hSecond, BooleanByReference rResult);

	/**
	 * Turns a native item array and count into a Java Object array, keeping the element class and
	 * caching flag for each conversion.
	 */
	static final class TheItemsToArray<E extends NObject> implements NSimpleReadOnlyCollection.ItemsToArray {

		final Class<E> cls;
		final boolean isCache;

		public TheItemsToArray(Class<E> cls, boolean isCache) {
			this.cls = cls;
			this.isCache = isCache;
		}

		@Override
		public Object[] convert(Pointer arItems, int itemCount) {
			// Unlike the read paths above, the two flags they set to true are false here; the
			// wrapper is disposed after copying, even when getObjectArray throws.
			NObjectArray<E> items = new NObjectArray<E>(cls, arItems, itemCount, false, false, isCache);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}

	}

}
