package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.ptr.IntByReference;

/**
 * Changeable list view of items held by a native owner. Each change goes to native code through
 * the hooks below and then advances the modification count; the supports methods tell which
 * native shortcuts a subclass offers.
 */
public abstract class NAbstractCollection<E> extends NAbstractReadOnlyCollection<E> {

	protected NAbstractCollection(NObject owner) {
		super(owner);
	}

	/**
	 * Defaults that disable every native shortcut. Subclasses override these to use the native
	 * by-value or range calls.
	 */
	protected boolean supportsEquality() {
		return true;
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

	protected abstract int getCapacityNative(HNObject hObject, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject hObject, int capacity);

	protected abstract int clearNative(HNObject hObject);

	protected abstract int removeNative(HNObject hObject, int index);

	protected abstract int removeRangeNative(HNObject hObject, int index, int count);

	protected abstract void addPlainInternal(E value);

	protected abstract int addWithOutIndexInternal(E value);

	protected abstract void addInternal(int index, E value);

	protected abstract void setInternal(int index, E value);

	protected abstract int removeWithOutIndexInternal(E value);

	public final void ensureCapacity(int minCapacity) {
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(NObject.toHandle(owner), rValue));
		// Capacity only grows here. A smaller request changes nothing.
		if (rValue.getValue() < minCapacity) {
			NResult.check(setCapacityNative(NObject.toHandle(owner), minCapacity));
		}
	}

	public final void trimToSize() {
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(NObject.toHandle(owner), rValue));
		// Shrinks capacity to the current count, and only when capacity exceeds it.
		int size = size();
		if (rValue.getValue() > size) {
			NResult.check(setCapacityNative(NObject.toHandle(owner), size));
		}
	}

	@Override
	public final E set(int index, E value) {
		// Read before overwriting so it can be returned.
		E oldValue = getInternal(index);
		setInternal(index, value);
		touch();
		return oldValue;
	}

	@Override
	public final boolean add(E value) {
		if (supportsAddWithOutIndex()) {
			// -1 means nothing was added, so the modification count is left alone.
			if (addWithOutIndexInternal(value) == -1) {
				return false;
			}
		} else {
			addPlainInternal(value);
		}
		touch();
		return true;
	}

	@Override
	public final void add(int index, E value) {
		addInternal(index, value);
		touch();
	}

	@Override
	public final E remove(int index) {
		// Read before removal, because afterwards the index refers to the following item.
		E value = getInternal(index);
		NResult.check(removeNative(NObject.toHandle(owner), index));
		touch();
		return value;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean remove(Object o) {
		// Equality is required even when the native side can remove by value.
		if (!supportsEquality()) {
			throw new UnsupportedOperationException();
		}
		int index;
		if (supportsRemoveByValue()) {
			index = removeWithOutIndexInternal((E) o);
			if (index != -1) {
				touch();
			}
		} else {
			index = indexOf(o);
			if (index != -1) {
				remove(index);
			}
		}
		return index != -1;
	}

	/**
	 * toIndex is exclusive: with fromIndex 2 and toIndex 5, items 2, 3 and 4 go.
	 */
	@Override
	public final void removeRange(int fromIndex, int toIndex) {
		if (fromIndex < 0) {
			throw new IllegalArgumentException("fromIndex is less than zero");
		}
		if (toIndex < 0) {
			throw new IllegalArgumentException("toIndex is less than zero");
		}
		if (toIndex > size()) {
			throw new IllegalArgumentException("toIndex is greater than size()");
		}
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex is greater than toIndex");
		}
		int count = toIndex - fromIndex;
		if (supportsRemoveRange()) {
			NResult.check(removeRangeNative(NObject.toHandle(owner), fromIndex, count));
			touch();
		} else if (fromIndex == 0 && count == size()) {
			// A full range becomes one clear call.
			clear();
		} else if (count == 1) {
			remove(fromIndex);
		} else {
			HNObject handle = NObject.toHandle(owner);
			// Removed from the end so the lower indices stay valid.
			for (int i = toIndex - 1; i >= fromIndex; i--) {
				NResult.check(removeNative(handle, i));
			}
			// One touch covers the whole loop.
			touch();
		}
	}

	@Override
	public final void clear() {
		NResult.check(clearNative(NObject.toHandle(owner)));
		touch();
	}

}
