/*
 * Presents each item of a base native collection as an array of elements, and lets callers read
 * and edit the elements of one item, chosen by baseIndex. Size, modification count and touch are
 * delegated to the base collection, and every method here that edits elements reports the change
 * through touch. Subclasses declare through the supports flags which native shortcuts exist. When
 * a flag is false, the element methods fall back to per-element native calls.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.ptr.IntByReference;

import java.lang.reflect.Array;

public abstract class NAbstractArrayCollection<E, EBase> extends NAbstractReadOnlyCollection<E[]> {

	/**
	 * The runtime element type, needed to create E[] arrays through reflection because generic
	 * types are erased.
	 */
	protected final Class<E> cls;
	/**
	 * Not null-checked, yet touch, getModCount and size all dereference it.
	 */
	private final NAbstractCollection<EBase> baseCollection;

	protected NAbstractArrayCollection(Class<E> cls, NObject owner, NAbstractCollection<EBase> baseCollection) {
		super(owner);
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		this.cls = cls;
		this.baseCollection = baseCollection;
	}

	/**
	 * Only removeElement by value consults this flag, and it throws when the flag is false.
	 */
	protected boolean supportsEquality() {
		return true;
	}

	/**
	 * The optional native shortcuts default to off. Subclasses override these to enable the
	 * matching paths.
	 */
	protected boolean supportsGetAll() {
		return false;
	}

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected boolean supportsAddWithOutIndex() {
		return false;
	}

	protected boolean supportsRemoveByValue() {
		return false;
	}

	protected boolean supportsRemoveRange() {
		return false;
	}

	protected abstract E[] getAllOutInternal(int baseIndex);

	protected abstract int getAllInternal(int baseIndex, E[] a);

	protected abstract int getCapacityNative(HNObject hObject, int baseIndex, IntByReference rValue);

	protected abstract E getInternal(int baseIndex, int index);

	protected abstract void addPlainInternal(int baseIndex, E value);

	protected abstract int addWithOutIndexInternal(int baseIndex, E value);

	protected abstract void addInternal(int baseIndex, int index, E value);

	protected abstract void setInternal(int baseIndex, int index, E value);

	protected abstract int sizeNative(HNObject hObject, int baseIndex, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject hObject, int baseIndex, int capacity);

	protected abstract int clearNative(HNObject hObject, int baseIndex);

	protected abstract int removeNative(HNObject hObject, int baseIndex, int index);

	protected abstract int removeWithOutIndexInternal(int baseIndex, E value);

	protected abstract int removeRangeNative(HNObject hObject, int baseIndex, int index, int count);

	@Override
	protected final E[] getInternal(int baseIndex) {
		return toElementArray(baseIndex);
	}

	@Override
	protected final void touch() {
		baseCollection.touch();
	}

	@Override
	protected final int getModCount() {
		return baseCollection.getModCount();
	}

	@Override
	public final int size() {
		return baseCollection.size();
	}

	@Override
	public final int indexOf(Object item) {
		// Always -1, because whole items are not searched by value here.
		return -1;
	}

	public final int elementSize(int baseIndex) {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(NObject.toHandle(owner), baseIndex, rValue));
		return rValue.getValue();
	}

	/**
	 * Reads the current capacity first and resizes only when it is smaller, so a smaller
	 * minCapacity never shrinks it.
	 */
	public final void ensureCapacity(int baseIndex, int minCapacity) {
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(NObject.toHandle(owner), baseIndex, rValue));
		if (rValue.getValue() < minCapacity) {
			NResult.check(setCapacityNative(NObject.toHandle(owner), baseIndex, minCapacity));
		}
	}

	/**
	 * For example, capacity 16 with 10 elements sets the capacity to 10. When capacity already
	 * equals size, no resize call is made.
	 */
	public final void trimToSize(int baseIndex) {
		int size;
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(NObject.toHandle(owner), baseIndex, rValue));
		size = elementSize(baseIndex);
		if (rValue.getValue() > size) {
			NResult.check(setCapacityNative(NObject.toHandle(owner), baseIndex, size));
		}
	}

	public final E getElement(int baseIndex, int index) {
		return getInternal(baseIndex, index);
	}

	/**
	 * Linear scan using equals, with one native get per element. A null value never matches, so it
	 * returns -1 even if null elements exist.
	 */
	public int indexOfElement(int baseIndex, E value) {
		if (value != null) {
			int c = elementSize(baseIndex);
			for (int i = 0; i < c; i++) {
				if (value.equals(getElement(baseIndex, i))) {
					return i;
				}
			}
		}
		return -1;
	}

	public boolean containsElement(int baseIndex, E value) {
		return indexOfElement(baseIndex, value) != -1;
	}

	public final void setElement(int baseIndex, int index, E value) {
		setInternal(baseIndex, index, value);
		touch();
	}

	/**
	 * Without the index-reporting native add, the index is the element count taken before
	 * appending, so 4 elements yields index 4. touch runs only when the index is not -1.
	 */
	public final int addElement(int baseIndex, E value) {
		int index;
		if (supportsAddWithOutIndex()) {
			index = addWithOutIndexInternal(baseIndex, value);
		} else {
			index = elementSize(baseIndex);
			addPlainInternal(baseIndex, value);
		}
		if (index != -1) {
			touch();
		}
		return index;
	}

	public final void addElement(int baseIndex, int index, E value) {
		addInternal(baseIndex, index, value);
		touch();
	}

	public final int removeElement(int baseIndex, E value) {
		int index;
		if (!supportsEquality()) {
			throw new UnsupportedOperationException();
		}
		// Falls back to a scan followed by removal by index, which already calls touch, so touch
		// is not repeated here.
		if (!supportsRemoveByValue()) {
			index = indexOfElement(baseIndex, value);
			if (index != -1) {
				removeElement(baseIndex, index);
			}
		} else {
			index = removeWithOutIndexInternal(baseIndex, value);
			if (index != -1) {
				touch();
			}
		}
		
		return index;
	}

	public final E removeElement(int baseIndex, int index) {
		// Read before removal so the removed element can be returned.
		E value = getInternal(baseIndex, index);
		NResult.check(removeNative(NObject.toHandle(owner), baseIndex, index));
		touch();
		return value;
	}

	public final void removeElementRange(int baseIndex, int fromIndex, int toIndex) {
		if (fromIndex < 0) {
			throw new IllegalArgumentException("fromIndex is less than zero");
		}
		if (toIndex < 0) {
			throw new IllegalArgumentException("toIndex is less than zero");
		}
		// elementSize is a native query, so this check costs a call.
		if (toIndex > elementSize(baseIndex)) {
			throw new IllegalArgumentException("toIndex is greater than elementSize(baseIndex)");
		}
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex is greater than toIndex");
		}
		// toIndex is exclusive: fromIndex 2 and toIndex 5 give count 3, and the fallback loop
		// removes indices 4, 3 and 2. With count 0 the loop does nothing, but touch is still
		// called.
		int count = toIndex - fromIndex;
		if (supportsRemoveRange()) {
			NResult.check(removeRangeNative(NObject.toHandle(owner), baseIndex, fromIndex, count));
			touch();
		} else {
			// A full range becomes one clear and a single element one removal, and each of these
			// calls touch itself.
			if (fromIndex == 0 && count == elementSize(baseIndex)) {
				clearElement(baseIndex);
			} else if (count == 1) {
				removeElement(baseIndex, fromIndex);
			} else {
				HNObject handle = NObject.toHandle(owner);
				// toIndex is exclusive; remove from the end so lower indices stay valid
				for (int i = toIndex - 1; i >= fromIndex; i--) {
					NResult.check(removeNative(handle, baseIndex, i));
				}
				touch();
			}
		}
	}

	public final void clearElement(int baseIndex) {
		NResult.check(clearNative(NObject.toHandle(owner), baseIndex));
		touch();
	}

	public final E[] toElementArray(int baseIndex) {
		E[] __result;
		if (supportsGetAllOut()) {
			__result = getAllOutInternal(baseIndex);
		} else {
			// Without the bulk-out path, an E[] of exactly the current element size is created
			// from cls and filled by the two-argument overload.
			@SuppressWarnings("unchecked")
			E[] a = (E[]) Array.newInstance(cls, elementSize(baseIndex));
			__result = toElementArray(baseIndex, a);
		}
		return __result;
	}

	public final <T> T[] toElementArray(int baseIndex, T[] a) {
		int size = elementSize(baseIndex);
		// A shorter array is replaced with a new one of the same component type. A longer one is
		// reused, and its slots past the final count are set to null, so a length-6 array holding
		// 4 elements gets nulls at 4 and 5.
		if (a.length < size) {
			@SuppressWarnings("unchecked")
			T[] newArray = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
			a = newArray;
		}
		if (supportsGetAll() || supportsGetAllOut()) {
			if (size > 0) {
				// The count returned replaces size, so null padding starts right after the items
				// actually copied.
				size = getAllInternal(baseIndex, (E[])a);
			}
		} else {
			for (int i = 0; i < size; i++) {
				@SuppressWarnings("unchecked") // we cannot avoid this
				T element = (T) getInternal(baseIndex, i);
				a[i] = element;
			}
		}
		for (int i = size; i < a.length; i++) {
			a[i] = null;
		}
		return a;
	}

}
