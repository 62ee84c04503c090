package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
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
import com.pelnenor.lang.NValue;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * <strong>Overview</strong>
 * <p>
 * Represents a collection of one dimensional arrays that can be accessed by index.
 * </p>
 *
 * <strong>Remarks</strong>
 * <p>
 * Contents of <code>NArrayCollection</code> can be accessed by index, thus behaving as a two
 * dimensional array.
 * </p>
 * <p>
 * <code>NArrayCollection</code> also implements the <code>List&lt;Object[]&gt;</code>
 * interface, where each list item is the element array at the given base index.
 * </p>
 *
 */
public final class NArrayCollection extends NObjectPart implements List<Object[]> {

	private static native int NArrayCollectionAddItemRange(HNObject handle, int baseIndex, HNObject arValues, IntByReference rIndex);

	private static native int NArrayCollectionAddN(HNObject handle, int baseIndex, HNObject hValue, IntByReference rIndex);

	private static native int NArrayCollectionAddRangeN(HNObject handle, int baseIndex, ObjectArray values, int countOfValues, IntByReference rIndex);

	private static native int NArrayCollectionClear(HNObject handle, int baseIndex);

	private static native int NArrayCollectionContainsN(HNObject handle, int baseIndex, HNObject hValue, BooleanByReference rResult);

	private static native int NArrayCollectionGetBaseCount(HNObject handle, IntByReference rValue);

	private static native int NArrayCollectionGetCount(HNObject handle, int baseIndex, IntByReference rValue);

	private static native int NArrayCollectionGetN(HNObject handle, int baseIndex, int index, HNObjectByReference rhValue);

	private static native int NArrayCollectionIndexOfN(HNObject handle, int baseIndex, HNObject hValue, IntByReference rResult);

	private static native int NArrayCollectionInsertItemRange(HNObject handle, int baseIndex, int index, HNObject values);

	private static native int NArrayCollectionInsertN(HNObject handle, int baseIndex, int index, HNObject hValue);

	private static native int NArrayCollectionInsertRangeN(HNObject handle, int baseIndex, int index, ObjectArray values, int countOfValues);

	private static native int NArrayCollectionIsReadOnly(HNObject handle, BooleanByReference rValue);

	private static native int NArrayCollectionRemoveAt(HNObject handle, int baseIndex, int index);

	private static native int NArrayCollectionRemoveN(HNObject handle, int baseIndex, HNObject hValue, IntByReference rIndex);

	private static native int NArrayCollectionRemoveRange(HNObject handle, int baseIndex, int index, int count);

	private static native int NArrayCollectionSetN(HNObject handle, int baseIndex, int index, HNObject hValue);

	private static native int NArrayCollectionToArrayN(HNObject handle, int baseIndex, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NArrayCollectionToItemArray(HNObject handle, int baseIndex, HNObjectByReference rhValue);

	private static native int NArrayCollectionTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NArrayCollection.class, NCore.NATIVE_LIBRARY);
		// Registers the native type so that handles of this type are wrapped as NArrayCollection,
		// with false passed as takeOwnership.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return NArrayCollectionTypeOf(rhType);
			}
		}, NArrayCollection.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject hObject) {
				return new NArrayCollection(hObject, false);
			}
		});
	}

	/**
	 * This method returns current library platform specific <strong>NType</strong> in the form of
	 * <strong>NType</strong> object
	 * 
	 * @return <strong>NType</strong> for NArrayCollection.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		// If wrapping the type handle fails, the handle is released before the error is rethrown,
		// so it does not stay referenced.
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	private void touch() {
	}

	private NArrayCollection(HNObject handle, boolean takeOwnership) {
		super(handle, takeOwnership);
	}

	public boolean isReadOnly() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NArrayCollectionIsReadOnly(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the size of base array collection.
	 * 
	 * @return Integer value that equals to current size of base array collection.
	 */
	@Override
	public int size() {
		// This counts base arrays. size(int) counts the elements inside a single base array.
		IntByReference rValue = new IntByReference();
		NResult.check(NArrayCollectionGetBaseCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Tests if base array collection is empty.
	 * 
	 * @return Boolean value that is <strong>true</strong> if base array collection is empty,
	 *         otherwise <strong>false</strong>.
	 */
	@Override
	public boolean isEmpty() {
		// Empty means no base arrays. It says nothing about whether individual base arrays are
		// empty.
		return size() == 0;
	}

	/**
	 * Gets the size of elements in the collection by index.
	 * 
	 * @param baseIndex {@link NArrayCollection} base array element index.
	 * @return Integer value that equals to the size of elements in collection by base array
	 *         element's index.
	 * @see #toElementArray(int)
	 */
	public int size(int baseIndex) {
		IntByReference rValue = new IntByReference();
		NResult.check(NArrayCollectionGetCount(getHandle(), baseIndex, rValue));
		return rValue.getValue();
	}

	/**
	 * Tests if element is in the given array.
	 * 
	 * @param o Element to test.
	 * @param baseIndex Array element index.
	 * @return Boolean value that is <strong>true</strong> if a given value is in the given array,
	 *         otherwise <strong>false</strong>.
	 * @see #toElementArray(int)
	 */
	public boolean containsElement(int baseIndex, Object o) {
		BooleanByReference rResult = new BooleanByReference();
		// A temporary NValue is created for the search. The finally disposes it even when
		// NResult.check throws.
		NValue v = NValue.fromObject(o);
		try {
			NResult.check(NArrayCollectionContainsN(getHandle(), baseIndex, toHandle(v), rResult));
			return rResult.getValue();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Copies array collection elements by index to an elements array.
	 * 
	 * @param baseIndex <strong>NArrayCollection</strong> base array element index.
	 * @return Array that represents <strong>NArrayCollection</strong> elements as a one dimensional
	 *         array.
	 */
	public Object[] toElementArray(int baseIndex) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NArrayCollectionToArrayN(getHandle(), baseIndex, rarhValues, rValueCount));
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
			// After the wrapper is built the locals are cleared, so this finally receives null and
			// 0 instead of the native array. From then on values.dispose() is what releases it.
			unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Copies <strong>NArrayCollection</strong> elements to a pre-allocated typed array by index.
	 * 
	 * @param baseIndex Index.
	 * @param a The typed array into which the elements of the array collection are to be stored.
	 * @param <T> Inferred elements type or type passed explicitly.
	 * @return Array that represents <strong>NArrayCollection</strong> elements as a one dimensional
	 *         array.
	 * @see #toElementArray(int)
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] toElementArray(int baseIndex, T[] a) {
		Object[] items = toElementArray(baseIndex);
		if (a.length < items.length) {
			// A too-short array is replaced by a new one of the same component type. A longer one
			// is reused and its tail is cleared below. For example, a length-5 array with 3 items
			// keeps items at 0..2 and nulls at 3 and 4.
			a = (T[]) Array.newInstance(a.getClass().getComponentType(), items.length);
		}
		for (int i = 0; i < items.length; i++) {
			// The cast to T is unchecked. An item that does not fit the component type of a fails
			// here with ArrayStoreException.
			a[i] = (T) items[i];
		}
		for (int i = items.length; i < a.length; i++) {
			a[i] = null;
		}
		return a;
	}

	/**
	 * Gets as elements an array that represents items of one dimensional native array that is
	 * represented by {@link NArrayCollection} by index.
	 * 
	 * @param baseIndex Index.
	 * @return Array that represents items of one dimensional native array that is represented by
	 *         {@link NArrayCollection}.
	 * @see #toArray()
	 * @see #toArray(Object[] a)
	 */
	public Object toElementItemArray(int baseIndex) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionToItemArray(getHandle(), baseIndex, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The handle is cleared once the NArray wraps it, so the outer unref only gets the
			// handle if fromHandle threw.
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
	 * Appends element to <strong>NArrayCollection</strong>.
	 * 
	 * @param baseIndex <strong>NArrayCollection</strong> base array element index.
	 * @param e Element to be added at the end of the <strong>NArrayCollection</strong>.
	 * @return Index of new element or <strong>-1</strong> if no new element was added.
	 */
	public int addElement(int baseIndex, Object e) {
		IntByReference rIndex = new IntByReference();
		NValue v = NValue.fromObject(e);
		try {
			NResult.check(NArrayCollectionAddN(getHandle(), baseIndex, toHandle(v), rIndex));
			int index = rIndex.getValue();
			// touch runs only when the native side reports a new index, not when it returns -1.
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
	 * Removes element from <strong>NArrayCollection</strong>.
	 * 
	 * @param baseIndex <strong>NArrayCollection</strong> base array element index.
	 * @param o Element to remove from <strong>NArrayCollection</strong>.
	 * @return Index of removed element or <strong>-1</strong> if no item was removed.
	 */
	public int removeElement(int baseIndex, Object o) {
		// This overload and removeElement(int, int) differ only in the second parameter, so an int
		// literal binds to removeElement(int, int) and removes by position. To remove a numeric
		// value, pass a boxed object such as Integer.valueOf(5).
		IntByReference rIndex = new IntByReference();
		NValue v = NValue.fromObject(o);
		try {
			NResult.check(NArrayCollectionRemoveN(getHandle(), baseIndex, toHandle(v), rIndex));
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
	 * Appends all of the elements in the specified collection to the end of contained in
	 * <strong>NArrayCollection</strong> elements array specified by index.
	 * 
	 * @param baseIndex Index.
	 * @param c Collection containing elements to be added to <strong>NArrayCollection</strong>.
	 * @return <strong>True</strong> if <strong>NArrayCollection</strong> changed as a result of the
	 *         operation.
	 */
	public boolean addAllElements(int baseIndex, Collection<? extends Object> c) {
		// The result is true whenever the native call reports a first index other than -1. Native
		// errors throw from NResult.check instead.
		return addAllElements(baseIndex, c.toArray()) != -1;
	}

	/**
	 * Appends all of the elements in the specified array to the end of contained in
	 * <strong>NArrayCollection</strong> elements array specified by index.
	 * 
	 * @param baseIndex Index.
	 * @param values Array containing elements to be added to <strong>NArrayCollection</strong>.
	 * @return Index of first new element that is added to <strong>NArrayCollection</strong>
	 */
	public int addAllElements(int baseIndex, Object[] values) {
		// The Java array is wrapped for the native call and disposed in finally, whether or not
		// the call succeeds.
		ObjectArray v = new ObjectArray(values);
		try {
			IntByReference rIndex = new IntByReference();
			NResult.check(NArrayCollectionAddRangeN(getHandle(), baseIndex, v, v.length(), rIndex));
			return rIndex.getValue();
		} finally {
			v.dispose();
		}
	}

	/**
	 * Appends all elements of an array that represents one dimensional native array that is
	 * represented by <strong>NArrayCollection</strong> that is specified by baseIndex parameter, to
	 * the end of <strong>NArrayCollection</strong>.
	 * 
	 * @param baseIndex Index.
	 * @param values Array containing elements that represent native array to be added to
	 *            <strong>NArrayCollection</strong>.
	 * @return Index of first new element that is added to <strong>NArrayCollection</strong>
	 */
	public int addAllElements(int baseIndex, Object values) {
		// A primitive array such as int[] is not an Object[], so it binds here and goes to the
		// native side as one item array. A reference array picks the Object[] overload instead.
		NArray v = NArray.fromArray(values);
		try {
			IntByReference rIndex = new IntByReference();
			NResult.check(NArrayCollectionAddItemRange(getHandle(), baseIndex, toHandle(v), rIndex));
			return rIndex.getValue();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Inserts all of the elements in the specified collection into contained in
	 * <strong>NArrayCollection</strong> elements array specified by index, starting at the specified
	 * position.
	 * 
	 * @param baseIndex Index in the base array of array collection.
	 * @param index Index in the specified array at which to insert the first element from the
	 *            specified array.
	 * @param c Collections containing elements to be added to <strong>NArrayCollection</strong>.
	 * @return <strong>True</strong> if <strong>NArrayCollection</strong> changed as a result of the
	 *         operation.
	 */
	public boolean addAllElements(int baseIndex, int index, Collection<? extends Object> c) {
		// The collection is copied once, so the emptiness test below matches what was passed to
		// the native call.
		Object[] values = c.toArray();
		addAllElements(baseIndex, index, values);
		// The result is true for any non-empty input. A failed insert has already thrown from
		// NResult.check.
		return values.length != 0;
	}

	/**
	 * Inserts all of the elements in the specified array into contained in
	 * <strong>NArrayCollection</strong> elements array specified by index, starting at the
	 * specified position.
	 * 
	 * @param baseIndex Index in the base array of array collection.
	 * @param index Index in the specified array at which to insert the first element from the
	 *            specified array.
	 * @param values Array containing elements to be added to <strong>NArrayCollection</strong>.
	 */
	public void addAllElements(int baseIndex, int index, Object[] values) {
		ObjectArray v = new ObjectArray(values);
		try {
			NResult.check(NArrayCollectionInsertRangeN(getHandle(), baseIndex, index, v, v.length()));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Inserts all of the elements in the specified array that represents one dimensional native
	 * array that is represented by <strong>NArrayCollection</strong> and that is specified by
	 * baseIndex parameter, into contained in <strong>NArrayCollection</strong> elements array
	 * specified by index, starting at the specified position.
	 * 
	 * @param baseIndex Index in the base array of array collection.
	 * @param index Index in the specified array at which to insert the first element from the
	 *            specified array.
	 * @param values Array containing elements to be added to <strong>NArrayCollection</strong>.
	 */
	public void addAllElements(int baseIndex, int index, Object values) {
		NArray v = NArray.fromArray(values);
		try {
			NResult.check(NArrayCollectionInsertItemRange(getHandle(), baseIndex, index, toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Removes all elements in a element collection from the specified base index.
	 * 
	 * @param baseIndex <strong>NArrayCollection</strong> base array element index.
	 */
	public void clearElement(int baseIndex) {
		// This empties only the given base array. The number of base arrays stays the same.
		NResult.check(NArrayCollectionClear(getHandle(), baseIndex));
		touch();
	}

	/**
	 * Retrieves information about <strong>NArrayCollection</strong> element by index.
	 * 
	 * @param baseIndex <strong>NArrayCollection</strong> base array element index.
	 * @param index Index of element in the <strong>NArrayCollection</strong> by base array element
	 *            index.
	 * @return Information about <strong>NArrayCollection</strong> element.
	 */
	public Object getElement(int baseIndex, int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionGetN(getHandle(), baseIndex, index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The handle is cleared once the NValue wraps it, so the outer unref only gets the
			// handle if fromHandle threw. The NValue is disposed after conversion to a Java
			// object, so the returned value does not depend on it.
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

	/**
	 * Replaces the element in the <strong>NArrayCollection</strong> at the specified position by
	 * base index with the specified element.
	 * 
	 * @param baseIndex <strong>NArrayCollection</strong> base array element index.
	 * @param index Index of the element to replace within the base array in
	 *            <strong>NArrayCollection</strong>.
	 * @param element Element to be stored at the specified position.
	 * @return Element previously at the specified position.
	 */
	public Object setElement(int baseIndex, int index, Object element) {
		// The old value is read before the native set, so a bad index fails in getElement and the
		// stored element stays unchanged.
		Object oldValue = getElement(baseIndex, index);
		NValue v = NValue.fromObject(element);
		try {
			NResult.check(NArrayCollectionSetN(getHandle(), baseIndex, index, toHandle(v)));
			touch();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
		return oldValue;
	}

	/**
	 * Inserts the specified element at the specified position by index in the
	 * <strong>NArrayCollection</strong> element collection by base index of contained in
	 * <strong>NArrayCollection</strong> elements array.
	 * 
	 * @param baseIndex Index of the base array in <strong>NArrayCollection</strong>.
	 * @param index Index of the array at which the specified element is to be inserted.
	 * @param element Element to be inserted into <strong>NArrayCollection</strong>.
	 */
	public void addElement(int baseIndex, int index, Object element) {
		NValue v = NValue.fromObject(element);
		try {
			NResult.check(NArrayCollectionInsertN(getHandle(), baseIndex, index, toHandle(v)));
			touch();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Removes the element at the specified position in the array.
	 * 
	 * @param baseIndex Index of the base array in <strong>NArrayCollection</strong>.
	 * @param index The index of the element to be removed.
	 * @return Element that was removed from the <strong>NArrayCollection</strong> element marked by
	 *         base index and index.
	 */
	public Object removeElement(int baseIndex, int index) {
		// The element is fetched before RemoveAt, so an invalid position throws before anything is
		// removed.
		Object oldValue = getElement(baseIndex, index);
		NResult.check(NArrayCollectionRemoveAt(getHandle(), baseIndex, index));
		touch();
		return oldValue;
	}

	/**
	 * Removes from this <strong>NArrayCollection</strong> all of the elements whose index is between
	 * <strong>fromIndex</strong>, inclusive, and <strong>toIndex</strong>, exclusive.
	 * 
	 * @param baseIndex Index of base array in <strong>NArrayCollection</strong>.
	 * @param fromIndex Index of first element to be removed.
	 * @param toIndex Index after last element to be removed.
	 */
	public void removeElementRange(int baseIndex, int fromIndex, int toIndex) {
		// The bounds are checked in Java before the native call. The toIndex check costs one extra
		// native count call for this base array.
		if (fromIndex < 0) {
			throw new IllegalArgumentException("fromIndex is less than zero");
		}
		if (toIndex < 0) {
			throw new IllegalArgumentException("toIndex is less than zero");
		}
		if (toIndex > size(baseIndex)) {
			throw new IllegalArgumentException("toIndex is greater than size()");
		}
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex is greater than toIndex");
		}
		// The range is half-open, so fromIndex 2 and toIndex 5 remove 3 elements. An empty range
		// still reaches the native call but skips touch.
		int count = toIndex - fromIndex;
		NResult.check(NArrayCollectionRemoveRange(getHandle(), baseIndex, fromIndex, count));
		if (count != 0) {
			touch();
		}
	}

	/**
	 * Returns the index of the first occurrence of the specified element in this
	 * <strong>NArrayCollection</strong>, or -1 if this <strong>NArrayCollection</strong> does not
	 * contain the element.
	 * 
	 * @param baseIndex Index of base array in <strong>NArrayCollection</strong>.
	 * @param o Element to be searched for.
	 * @return Index of the first occurrence of the specified element in this
	 *         <strong>NArrayCollection</strong>, or -1 if this <strong>NArrayCollection</strong>
	 *         does not contain the element.
	 */
	public int indexOfElement(int baseIndex, Object o) {
		IntByReference rResult = new IntByReference();
		NValue v = NValue.fromObject(o);
		try {
			NResult.check(NArrayCollectionIndexOfN(getHandle(), baseIndex, toHandle(v), rResult));
			return rResult.getValue();
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	public Iterator<Object[]> iterator() {
		return listIterator();
	}

	public boolean containsAll(Collection<?> c) {
		return false;
	}

	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	public ListIterator<Object[]> listIterator() {
		return new EntryListIterator(0);
	}

	public ListIterator<Object[]> listIterator(int index) {
		return new EntryListIterator(index);
	}

	public List<Object[]> subList(int fromIndex, int toIndex) {
		// The bounds are checked against the base count, which is read once here. The sublist
		// keeps fromIndex as its offset and never reads the size again.
		if (fromIndex < 0) {
			throw new IllegalArgumentException("fromIndex is less than zero");
		}
		// toIndex may equal size(), which gives a range running to the end. toIndex cannot be
		// negative here once fromIndex is at least 0 and not greater than toIndex.
		if (toIndex > size()) {
			throw new IllegalArgumentException("toIndex is greater than size");
		}
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex is greater than toIndex");
		}
		return new EntrySubList(fromIndex, toIndex);
	}

	public boolean contains(Object o) {
		return false;
	}

	public Object[] toArray() {
		int size = size();
		Object[] items = new Object[size];
		for (int i = 0; i < size; i++) {
			// Each item is a freshly copied element array taken from the native side by base
			// index.
			items[i] = get(i);
		}
		return items;
	}

	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a) {
		// Each element of the result is an Object[] from toElementArray, so the component type of
		// a must accept Object[]. If it does not, the store throws ArrayStoreException.
		int size = size();
		T[] items;
		if (a.length >= size) {
			items = a;
		} else {
			items = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
		}
		for (int i = 0; i < size; i++) {
			items[i] = (T) toElementArray(i);
		}
		// Every slot past the copied range is set to null, not just the first one. For example, a
		// length-4 array with 2 base arrays gets nulls at 2 and 3.
		for (int i = size; i < a.length; i++) {
			items[i] = null;
		}
		return items;
	}

	public boolean add(Object[] e) {
		throw new UnsupportedOperationException();
	}

	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	public boolean addAll(Collection<? extends Object[]> c) {
		throw new UnsupportedOperationException();
	}

	public boolean addAll(int index, Collection<? extends Object[]> c) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a new copy of the elements at that base index on each call. Writes to the returned
	 * array do not reach the native collection.
	 */
	public Object[] get(int index) {
		return toElementArray(index);
	}

	public Object[] set(int index, Object[] element) {
		throw new UnsupportedOperationException();
	}

	public void add(int index, Object[] element) {
		throw new UnsupportedOperationException();
	}

	public Object[] remove(int index) {
		throw new UnsupportedOperationException();
	}

	public int indexOf(Object o) {
		return -1;
	}

	public int lastIndexOf(Object o) {
		return -1;
	}

	private final class EntryListIterator implements ListIterator<Object[]> {

		private int size;
		private int position;

		/**
		 * index may equal size, which places the cursor after the last element.
		 */
		public EntryListIterator(int index) {
			// The base count is read once. Base arrays added to or removed from the native
			// collection afterwards do not change where hasNext stops.
			size = NArrayCollection.this.size();
			if (index < 0 || index > size) {
				throw new IndexOutOfBoundsException();
			}
			this.position = index;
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

		public Object[] previous() {
			if (position == 0) {
				throw new NoSuchElementException();
			}
			// The element is fetched before the cursor moves, so a failed native read leaves the
			// position unchanged.
			Object[] value = get(position - 1);
			position--;
			return value;
		}

		public Object[] next() {
			if (position == size) {
				throw new NoSuchElementException();
			}
			// The element is fetched before the cursor moves, so a failed native read leaves the
			// position unchanged.
			Object[] value = get(position);
			position++;
			return value;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public void add(Object[] e) {
			throw new UnsupportedOperationException();
		}

		public void set(Object[] e) {
			throw new UnsupportedOperationException();
		}
	}

	private final class EntrySubList extends AbstractList<Object[]> {

		private final int offset;
		private int size;

		EntrySubList(int fromIndex, int toIndex) {
			offset = fromIndex;
			size = toIndex - fromIndex;
		}

		public Object[] set(int index, Object[] element) {
			throw new UnsupportedOperationException();
		}

		public Object[] get(int index) {
			rangeCheck(index);
			return NArrayCollection.this.get(offset + index);
		}

		public int size() {
			return size;
		}

		public void add(int index, Object[] element) {
			throw new UnsupportedOperationException();
		}

		public Object[] remove(int index) {
			throw new UnsupportedOperationException();
		}

		public boolean addAll(Collection<? extends Object[]> c) {
			throw new UnsupportedOperationException();
		}

		public boolean addAll(int index, Collection<? extends Object[]> c) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Overrides the iterator from AbstractList so the sublist is walked through the wrapper
		 * below. AbstractList.listIterator() delegates to listIterator(0).
		 */
		public Iterator<Object[]> iterator() {
			return listIterator();
		}

		public ListIterator<Object[]> listIterator(final int index) {
			// index may equal size, which positions the cursor at the end of the sublist.
			rangeCheckForAdd(index);
			return new ListIterator<Object[]>() {

				// Positions in the outer iterator are absolute. With offset 2 and index 0,
				// iteration starts at base index 2.
				private final ListIterator<Object[]> i = NArrayCollection.this.listIterator(index + offset);

				public boolean hasNext() {
					// The end of the sublist bounds hasNext, not the end of the whole collection.
					// The wrapped iterator could go past toIndex.
					return nextIndex() < size;
				}

				public Object[] next() {
					if (!hasNext()) {
						throw new NoSuchElementException();
					}
					return i.next();
				}

				public boolean hasPrevious() {
					// This is relative to the sublist start, so it stops at offset even when
					// earlier base arrays exist.
					return previousIndex() >= 0;
				}

				public Object[] previous() {
					if (!hasPrevious()) {
						throw new NoSuchElementException();
					}
					return i.previous();
				}

				public int nextIndex() {
					// Converts back to a sublist-relative index. With offset 2 and an outer
					// nextIndex of 3, this returns 1.
					return i.nextIndex() - offset;
				}

				public int previousIndex() {
					return i.previousIndex() - offset;
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}

				public void set(Object[] e) {
					throw new UnsupportedOperationException();
				}

				public void add(Object[] e) {
					throw new UnsupportedOperationException();
				}
			};
		}

		public List<Object[]> subList(int fromIndex, int toIndex) {
			if (fromIndex < 0) {
				throw new IllegalArgumentException("fromIndex is less than zero");
			}
			if (toIndex > size) {
				throw new IllegalArgumentException("toIndex is greater than size");
			}
			if (fromIndex > toIndex) {
				throw new IllegalArgumentException("fromIndex is greater than toIndex");
			}
			// Offsets add up for nested sublists. With offset 2, subList(1, 3) covers base indexes
			// 3 and 4.
			return new EntrySubList(offset + fromIndex, offset + toIndex);
		}

		/**
		 * Only get uses this check; positions from 0 to size - 1 are valid.
		 */
		private void rangeCheck(int index) {
			if (index < 0 || index >= size) {
				throw new IndexOutOfBoundsException();
			}
		}

		private void rangeCheckForAdd(int index) {
			if (index < 0 || index > size) {
				throw new IndexOutOfBoundsException();
			}
		}
	}
}
