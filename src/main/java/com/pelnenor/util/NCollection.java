/*
 * NCollection exposes a native collection as a java.util.List. Every operation calls a native
 * function registered through JNA and passes its status code to NResult.check. Java values are
 * wrapped with NValue.fromObject for each call and disposed afterwards, and values read back are
 * unwrapped with NValue.toObject. Each successful mutation made through this object calls touch to
 * bump a private modCount, which EntryListIterator and EntrySubList compare against their own
 * snapshot to detect interleaved changes. Change listeners share one static native callback, which
 * unpacks the native item arrays into read-only lists.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NObjectPart;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class NCollection extends NObjectPart implements List<Object> {

	/**
	 * The native side of a change notification: action is mapped through
	 * NCollectionChangedAction.get, item arrays arrive as pointers with counts, and pParam carries
	 * the data registered with the listener.
	 */
	interface NCollectionCollectionChangedCallback extends NCallback {

		int invoke(HNObject hCollection, int action, int newIndex, Pointer arhNewItems, int newItemCount, int oldIndex, Pointer arhOldItems, int oldItemCount,
				final Pointer pParam);
	}

	/**
	 * One shared instance serves every listener, so per-listener state travels only in pParam,
	 * never in fields.
	 */
	private static final NCollectionCollectionChangedCallback collectionChangedCallback = new NCollectionCollectionChangedCallback() {

		public int invoke(HNObject hCollection, int action, int newIndex, Pointer arhNewItems, int newItemCount, int oldIndex, Pointer arhOldItems, int oldItemCount,
				Pointer pParam) {
			try {
				// pParam resolves to the CallbackParam built by NTypes.createCallback in
				// addCollectionChangeListener, which holds both the listener and the target
				// collection.
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				ObjectArray ni = new ObjectArray(arhNewItems, newItemCount, false, false);
				try {
					ObjectArray oi = new ObjectArray(arhOldItems, oldItemCount, false, false);
					try {
						// The wrapped Java arrays are handed to the listener before the nested
						// finally blocks dispose the native wrappers. Because of the nesting, oi
						// is released even if the listener throws, and ni is released even if
						// building oi fails.
						List<?> newItems = new ArrayReadOnlyList<Object>(ni.getObjectArray());
						List<?> oldItems = new ArrayReadOnlyList<Object>(oi.getObjectArray());
						((NCollectionChangeListener) p.getListener()).collectionChanged(new NCollectionChangeEvent(p.getTarget(hCollection, NObject.class), NCollectionChangedAction
								.get(action), newIndex, newItems, oldIndex, oldItems));
					} finally {
						oi.dispose();
					}
				} finally {
					ni.dispose();
				}
				// Zero reports success to the native caller. Any Throwable is stored with
				// NResult.setLastError and its code returned, so no exception escapes back into
				// native code.
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	static {
		// Binds this class's private static native methods to the library. Calling the empty
		// ensureRegistered forces this initializer to run before any of those methods is used.
		Native.register(NCollection.class, NCore.NATIVE_LIBRARY);
		// Maps the native type to NCollection. Handles from native code are wrapped with
		// claimHandle false, and NCollectionChangedAction is registered alongside.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NCollectionTypeOf(rhValue);
			}
		}, NCollection.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NCollection(handle, false);
			}
		}, NCollectionChangedAction.class);
		// Maps NCollectionChangeListener to the shared callback so the type system can pair the
		// native callback type with it.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NCollectionCollectionChangedCallbackTypeOf(rhValue);
			}
		}, NCollectionChangeListener.class, collectionChangedCallback);
	}

	// ===========================================================
	// Static methods
	// ===========================================================

	static void ensureRegistered() {
	}

	/**
	 * If fromHandle succeeds, hValue is set to null so the finally block has nothing to release.
	 * The handle is unreferenced only when wrapping throws. nativeTypeOf below follows the same
	 * pattern.
	 */
	public static NType nCollectionCollectionChangedCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionCollectionChangedCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private non-static methods
	// ===========================================================

	private int modCount;

	/**
	 * Called only after a mutation has succeeded, so a failed native call leaves iterators and
	 * sublists valid.
	 */
	private void touch() {
		modCount++;
	}

	/**
	 * Private; instances come from the FromHandle factory registered in the static initializer.
	 */
	private NCollection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The cursor sits between elements, from 0 to size. lastRet is the index last returned by next
	 * or previous, or -1 when remove and set are not allowed.
	 */
	private final class EntryListIterator implements ListIterator<Object> {

		private int position;

		private int lastRet = -1;

		/**
		 * The size is read from the native side once. After that only this iterator's own add and
		 * remove adjust it, so hasNext trusts it as long as modCount still matches.
		 */
		private int size = size();

		private int expectedModCount = modCount;

		public EntryListIterator(int index) {
			if (index < 0 || index > size)
				throw new IndexOutOfBoundsException();
			this.position = index;
		}

		final void checkForComodification() {
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
		}

		public boolean hasPrevious() {
			return position != 0;
		}

		public boolean hasNext() {
			return position != size;
		}

		public int previousIndex() {
			return position - 1;
		}

		public int nextIndex() {
			return position;
		}

		public Object previous() {
			checkForComodification();
			if (position == 0)
				throw new NoSuchElementException();
			Object value = get(position - 1);
			// Example: at position 3, previous returns index 2 and leaves both position and
			// lastRet at 2.
			lastRet = --position;
			return value;
		}

		public Object next() {
			checkForComodification();
			if (position == size)
				throw new NoSuchElementException();
			Object value = get(position);
			lastRet = position++;
			return value;
		}

		public void remove() {
			if (lastRet == -1)
				throw new IllegalStateException();
			checkForComodification();

			NCollection.this.remove(lastRet);
			// After next, lastRet is position - 1, so the cursor moves back. After previous,
			// lastRet equals position and the cursor stays. Example: next at 2 leaves position 3;
			// removing index 2 moves position back to 2.
			if (lastRet < position)
				position--;
			lastRet = -1;
			size--;
			// Resyncing here accepts this iterator's own change while still catching changes made
			// elsewhere.
			expectedModCount = modCount;
		}

		public void add(Object e) {
			checkForComodification();
			if (position == size) {
				NCollection.this.add(e);
			} else {
				NCollection.this.add(position, e);
			}
			position++;
			// Clearing lastRet makes a following remove or set throw IllegalStateException, as the
			// ListIterator contract requires.
			lastRet = -1;
			size++;
			expectedModCount = modCount;
		}

		public void set(Object e) {
			if (lastRet == -1)
				throw new IllegalStateException();
			checkForComodification();

			NCollection.this.set(lastRet, e);
			expectedModCount = modCount;
		}
	}

	/**
	 * A view of parent indices [offset, offset + size). Every call maps its index by adding
	 * offset. Example: subList(2, 5) gives offset 2 and size 3, so get(0) reads parent index 2.
	 * After each structural change made through the view, its modCount snapshot is refreshed from
	 * the parent.
	 */
	private final class EntrySubList extends AbstractList<Object> {

		private final int offset;

		private int size;

		private int modCount;

		EntrySubList(int fromIndex, int toIndex) {
			this.offset = fromIndex;
			this.size = toIndex - fromIndex;
			this.modCount = NCollection.this.modCount;
		}

		public Object set(int index, Object element) {
			rangeCheck(index);
			checkForComodification();
			return NCollection.this.set(offset + index, element);
		}

		public Object get(int index) {
			rangeCheck(index);
			checkForComodification();
			return NCollection.this.get(offset + index);
		}

		public int size() {
			checkForComodification();
			return size;
		}

		public void add(int index, Object element) {
			rangeCheckForAdd(index);
			checkForComodification();
			NCollection.this.add(offset + index, element);
			this.modCount = NCollection.this.modCount;
			size++;
		}

		public Object remove(int index) {
			rangeCheck(index);
			checkForComodification();
			Object result = NCollection.this.remove(offset + index);
			this.modCount = NCollection.this.modCount;
			size--;
			return result;
		}

		public boolean addAll(Collection<? extends Object> c) {
			return addAll(size, c);
		}

		public boolean addAll(int index, Collection<? extends Object> c) {
			rangeCheckForAdd(index);
			// An empty collection returns false before the comodification check and without any
			// native call.
			int cSize = c.size();
			if (cSize == 0)
				return false;

			checkForComodification();
			NCollection.this.addAll(offset + index, c);
			this.modCount = NCollection.this.modCount;
			size += cSize;
			return true;
		}

		public Iterator<Object> iterator() {
			return listIterator();
		}

		/**
		 * Wraps a parent iterator that starts at offset + index and subtracts offset from its
		 * indices. With offset 2 and size 3, a parent nextIndex of 5 maps to 3, which fails the
		 * hasNext check, so iteration stops at the end of the view.
		 */
		public ListIterator<Object> listIterator(final int index) {
			checkForComodification();
			rangeCheckForAdd(index);

			return new ListIterator<Object>() {

				private final ListIterator<Object> i = NCollection.this.listIterator(index + offset);

				public boolean hasNext() {
					return nextIndex() < size;
				}

				public Object next() {
					if (hasNext())
						return i.next();
					else
						throw new NoSuchElementException();
				}

				public boolean hasPrevious() {
					return previousIndex() >= 0;
				}

				public Object previous() {
					if (hasPrevious())
						return i.previous();
					else
						throw new NoSuchElementException();
				}

				public int nextIndex() {
					return i.nextIndex() - offset;
				}

				public int previousIndex() {
					return i.previousIndex() - offset;
				}

				// Bounds and comodification are checked by the parent iterator. This wrapper only
				// refreshes its view's snapshot and size.
				public void remove() {
					i.remove();
					modCount = NCollection.this.modCount;
					size--;
				}

				public void set(Object e) {
					i.set(e);
				}

				public void add(Object e) {
					i.add(e);
					modCount = NCollection.this.modCount;
					size++;
				}
			};
		}

		/**
		 * Bounds are checked against this view's size. The new view's range is shifted by this
		 * view's offset, and it takes its own snapshot of the parent's modCount.
		 */
		public List<Object> subList(int fromIndex, int toIndex) {
			if (fromIndex < 0)
				throw new IllegalArgumentException("fromIndex is less than zero");
			if (toIndex > size)
				throw new IllegalArgumentException("toIndex is greater than size");
			if (fromIndex > toIndex)
				throw new IllegalArgumentException("fromIndex is greater than toIndex");

			return new EntrySubList(offset + fromIndex, offset + toIndex);
		}

		private void rangeCheck(int index) {
			if (index < 0 || index >= size)
				throw new IndexOutOfBoundsException();
		}

		private void rangeCheckForAdd(int index) {
			if (index < 0 || index > size)
				throw new IndexOutOfBoundsException();
		}

		private void checkForComodification() {
			if (this.modCount != NCollection.this.modCount)
				throw new ConcurrentModificationException();
		}
	}

	// ===========================================================
	// Public non-static methods
	// ===========================================================

	public boolean isReadOnly() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NCollectionIsReadOnly(getHandle(), rValue));
		return rValue.getValue();
	}

	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(NCollectionGetCount(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * The capacity is raised only when it is below minCapacity. Capacity changes never call touch,
	 * because element positions stay the same.
	 */
	public final void ensureCapacity(int minCapacity) {
		IntByReference rValue = new IntByReference();
		NResult.check(NCollectionGetCapacity(getHandle(), rValue));
		if (rValue.getValue() < minCapacity) {
			NResult.check(NCollectionSetCapacity(getHandle(), minCapacity));
		}
	}

	/**
	 * Shrinks the capacity to the current count. It makes two native reads, one for capacity and
	 * one for count, before the optional write.
	 */
	public final void trimToSize() {
		IntByReference rValue = new IntByReference();
		NResult.check(NCollectionGetCapacity(getHandle(), rValue));
		int size = size();
		if (rValue.getValue() > size) {
			NResult.check(NCollectionSetCapacity(getHandle(), size));
		}
	}

	/**
	 * The converted value is disposed in finally whether or not the native lookup succeeds. The
	 * null guard covers a null result from fromObject.
	 */
	public boolean contains(Object o) {
		BooleanByReference rResult = new BooleanByReference();
		NValue v = NValue.fromObject(o);
		try {
			NResult.check(NCollectionContainsN(getHandle(), toHandle(v), rResult));
			return rResult.getValue();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public Iterator<Object> iterator() {
		return listIterator();
	}

	public Object[] toArray() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// The native side returns an array of handles and its count. Ownership passes to
		// ObjectArray once the locals are cleared, so unrefArray releases the raw handles only if
		// the ObjectArray constructor throws.
		NResult.check(NCollectionToArrayN(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			ObjectArray values = new ObjectArray(arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			unrefArray(arhValues, valueCount);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a) {
		// Fills a when it is large enough, otherwise allocates a new array with a's component
		// type. Every slot after the items is set to null. Example: a of length 5 and 3 items
		// leaves slots 3 and 4 null.
		Object[] items = toArray();
		if (a.length < items.length) {
			a = (T[]) Array.newInstance(a.getClass().getComponentType(), items.length);
		}

		for (int i = 0; i < items.length; ++i) {
			a[i] = (T) items[i];
		}

		for (int i = items.length; i < a.length; ++i) {
			a[i] = null;
		}

		return a;
	}

	/**
	 * Returns the native item array converted by NArray.toArray. The result is typed Object rather
	 * than Object[], matching NArray.toArray.
	 */
	public Object toItemArray() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionToItemArray(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray v = fromHandle(hValue, NArray.class);
			hValue = null;
			try {
				return NArray.toArray(v);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * A native index of -1 means the item was not added, and this method reports false.
	 */
	public boolean add(Object e) {
		return addEx(e) != -1;
	}

	/**
	 * Returns the index the native side reports. touch runs only when that index is not -1.
	 */
	public int addEx(Object e) {
		IntByReference rIndex = new IntByReference();
		NValue v = NValue.fromObject(e);
		try {
			NResult.check(NCollectionAddN(getHandle(), toHandle(v), rIndex));
			int index = rIndex.getValue();
			if (index != -1) {
				touch();
			}
			return index;
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public boolean remove(Object o) {
		return removeEx(o) != -1;
	}

	public int removeEx(Object o) {
		IntByReference rIndex = new IntByReference();
		NValue v = NValue.fromObject(o);
		try {
			NResult.check(NCollectionRemoveN(getHandle(), toHandle(v), rIndex));
			int index = rIndex.getValue();
			if (index != -1) {
				touch();
			}
			return index;
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public boolean containsAll(Collection<?> c) {
		for (Object e : c) {
			if (!contains(e)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Goes through the Object[] overload. True means the native side reported an index other than
	 * -1.
	 */
	public boolean addAll(Collection<? extends Object> c) {
		return addAll(c.toArray()) != -1;
	}

	public int addAll(Object[] values) {
		ObjectArray v = new ObjectArray(values);
		try {
			IntByReference rIndex = new IntByReference();
			NResult.check(NCollectionAddRangeN(getHandle(), v, v.length(), rIndex));
			int index = rIndex.getValue();
			if (index != -1) {
				touch();
			}
			return index;
		} finally {
			v.dispose();
		}
	}

	/**
	 * Accepts an array object, converted with NArray.fromArray. That may give null, hence the
	 * guard before dispose.
	 */
	public int addAll(Object values) {
		NArray v = NArray.fromArray(values);
		try {
			IntByReference rIndex = new IntByReference();
			NResult.check(NCollectionAddItemRange(getHandle(), toHandle(v), rIndex));
			int index = rIndex.getValue();
			if (index != -1) {
				touch();
			}
			return index;
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * The return value only reflects whether c had elements. A failed insert surfaces as an
	 * exception from NResult.check.
	 */
	public boolean addAll(int index, Collection<? extends Object> c) {
		Object[] values = c.toArray();
		addAll(index, values);
		return values.length != 0;
	}

	public void addAll(int index, Object[] values) {
		ObjectArray v = new ObjectArray(values);
		try {
			NResult.check(NCollectionInsertRangeN(getHandle(), index, v, v.length()));
			// Inserting zero items leaves modCount alone, so open iterators stay valid.
			if (v.length() != 0) {
				touch();
			}
		} finally {
			v.dispose();
		}
	}

	public void addAll(int index, Object values) {
		NArray v = NArray.fromArray(values);
		try {
			NResult.check(NCollectionInsertItemRange(getHandle(), index, toHandle(v)));
			if (v != null && v.getLength() != 0) {
				touch();
			}
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Removes through this list's own iterator, which keeps its cached size and modCount in step.
	 * Each removal costs a native get plus a native remove. retainAll below works the same way
	 * with the test inverted.
	 */
	public boolean removeAll(Collection<?> c) {
		boolean modified = false;
		Iterator<?> it = iterator();
		while (it.hasNext()) {
			if (c.contains(it.next())) {
				it.remove();
				modified = true;
			}
		}
		return modified;
	}

	public boolean retainAll(Collection<?> c) {
		boolean modified = false;
		Iterator<?> it = iterator();
		while (it.hasNext()) {
			if (!c.contains(it.next())) {
				it.remove();
				modified = true;
			}
		}
		return modified;
	}

	public void clear() {
		NResult.check(NCollectionClear(getHandle()));
		// Bumps modCount even when the collection was already empty.
		touch();
	}

	public Object get(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionGetN(getHandle(), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The handle passes to the NValue wrapper. hValue is cleared so the outer finally
			// unreferences it only if wrapping throws.
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	public Object set(int index, Object element) {
		// The old value is read first so it can be returned. An out-of-range index therefore fails
		// in get, before any write.
		Object oldValue = get(index);
		NValue v = NValue.fromObject(element);
		try {
			NResult.check(NCollectionSetN(getHandle(), index, toHandle(v)));
			touch();
			return oldValue;
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public void add(int index, Object element) {
		NValue v = NValue.fromObject(element);
		try {
			NResult.check(NCollectionInsertN(getHandle(), index, toHandle(v)));
			touch();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public Object remove(int index) {
		// As in set, the element is read before removal. An invalid index fails before anything is
		// removed.
		Object oldValue = get(index);
		NResult.check(NCollectionRemoveAt(getHandle(), index));
		touch();
		return oldValue;
	}

	public void removeRange(int fromIndex, int toIndex) {
		if (fromIndex < 0)
			throw new IllegalArgumentException("fromIndex is less than zero");
		if (toIndex < 0)
			throw new IllegalArgumentException("toIndex is less than zero");
		if (toIndex > size())
			throw new IllegalArgumentException("toIndex is greater than size()");
		if (fromIndex > toIndex)
			throw new IllegalArgumentException("fromIndex is greater than toIndex");

		// Example: removeRange(2, 5) removes 3 items starting at index 2. Equal indices still make
		// the native call but skip touch.
		int count = toIndex - fromIndex;
		NResult.check(NCollectionRemoveRange(getHandle(), fromIndex, count));
		if (count != 0) {
			touch();
		}
	}

	public int indexOf(Object o) {
		IntByReference rResult = new IntByReference();
		NValue v = NValue.fromObject(o);
		try {
			// The search is done natively. The result is whatever index the native side reports
			// for a missing value.
			NResult.check(NCollectionIndexOfN(getHandle(), toHandle(v), rResult));
			return rResult.getValue();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public int lastIndexOf(Object o) {
		// Walks backwards in Java and compares with equals or ==, not through native code. After
		// previous returns index k, nextIndex is k. Example: size 4 with a match at index 2
		// returns 2.
		ListIterator<Object> it = listIterator(size());
		if (o == null) {
			while (it.hasPrevious())
				if (it.previous() == null)
					return it.nextIndex();
		} else {
			while (it.hasPrevious())
				if (o.equals(it.previous()))
					return it.nextIndex();
		}
		return -1;
	}

	public ListIterator<Object> listIterator() {
		return new EntryListIterator(0);
	}

	public ListIterator<Object> listIterator(final int index) {
		return new EntryListIterator(index);
	}

	/**
	 * Checks the bounds against the current native size. The view then snapshots modCount, so any
	 * later change made outside the view invalidates it.
	 */
	public List<Object> subList(int fromIndex, int toIndex) {
		if (fromIndex < 0)
			throw new IllegalArgumentException("fromIndex is less than zero");
		if (toIndex > size())
			throw new IllegalArgumentException("toIndex is greater than size");
		if (fromIndex > toIndex)
			throw new IllegalArgumentException("fromIndex is greater than toIndex");

		return new EntrySubList(fromIndex, toIndex);
	}

	public final void addCollectionChangeListener(NCollectionChangeListener listener) {
		// Pairs the shared callback with this collection and the listener. The local handle is
		// freed in finally whether or not registration succeeds.
		HNCallback hCollectionChangedCallback = NTypes.createCallback(collectionChangedCallback, this, listener);
		try {
			NResult.check(NCollectionAddCollectionChanged(getHandle(), hCollectionChangedCallback));
		} finally {
			NTypes.free(hCollectionChangedCallback);
		}
	}

	public final void removeCollectionChangeListener(NCollectionChangeListener listener) {
		// Builds a fresh handle from the same callback, target and listener rather than reusing
		// the one created when the listener was added.
		HNCallback hCollectionChangedCallback = NTypes.createCallback(collectionChangedCallback, this, listener);
		try {
			NResult.check(NCollectionRemoveCollectionChanged(getHandle(), hCollectionChangedCallback));
		} finally {
			NTypes.free(hCollectionChangedCallback);
		}
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NCollectionAddCollectionChanged(HNObject handle, HNCallback callback);

	/**
	 * Each native here returns a status code that callers pass to NResult.check. Results come back
	 * through the ByReference parameters.
	 */
	private static native int NCollectionAddItemRange(HNObject handle, HNObject items, IntByReference rIndex);

	private static native int NCollectionAddN(HNObject handle, HNObject value, IntByReference rIndex);

	private static native int NCollectionAddRangeN(HNObject handle, ObjectArray values, int valueCount, IntByReference rIndex);

	private static native int NCollectionClear(HNObject handle);

	private static native int NCollectionCollectionChangedCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NCollectionContainsN(HNObject handle, HNObject value, BooleanByReference rResult);

	private static native int NCollectionGetCapacity(HNObject handle, IntByReference rValue);

	private static native int NCollectionGetCount(HNObject handle, IntByReference rValue);

	private static native int NCollectionGetN(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NCollectionIndexOfN(HNObject handle, HNObject value, IntByReference rResult);

	private static native int NCollectionInsertItemRange(HNObject handle, int index, HNObject items);

	private static native int NCollectionInsertN(HNObject handle, int index, HNObject value);

	private static native int NCollectionInsertRangeN(HNObject handle, int index, ObjectArray values, int valueCount);

	private static native int NCollectionIsReadOnly(HNObject handle, BooleanByReference rValue);

	private static native int NCollectionRemoveAt(HNObject handle, int index);

	private static native int NCollectionRemoveCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NCollectionRemoveN(HNObject handle, HNObject value, IntByReference rIndex);

	private static native int NCollectionRemoveRange(HNObject handle, int index, int count);

	private static native int NCollectionSetCapacity(HNObject handle, int capacity);

	private static native int NCollectionSetN(HNObject handle, int index, HNObject value);

	private static native int NCollectionToArrayN(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NCollectionToItemArray(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Used by nativeTypeOf and by the type map registered in the static initializer.
	 */
	private static native int NCollectionTypeOf(HNObjectByReference rhValue);
}
