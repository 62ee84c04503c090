/*
 * Adapts a flat native collection of enum values to NSimpleCollection, so items can be read, set,
 * added and removed by index. Each operation sends the owner's handle and the constants'
 * getValue() ints to an abstract native method and checks its status with NResult.check. Reads
 * rebuild constants through a static method of the enum class, found once by reflection and then
 * cached. Converting raw item buffers is handed to the read-only variant's converter.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is wrapper around the collection of enum value in unmanaged code.
 * 
 * @param <E> An enum type.
 */
public abstract class NEnumCollection<E extends Enum<E> & NEnum> extends NSimpleCollection<E> {

	/**
	 * Caches the reflective lookup. The flag rather than a null test records that the lookup ran,
	 * so a null method is not fetched again.
	 */
	private Method getMethod;
	private boolean getMethodObtained;

	protected NEnumCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}
	
	private final Method getGetMethod() {
		if (!getMethodObtained) {
			getMethod = NTypeMap.getEnumGetMethod(cls);
			getMethodObtained = true;
		}
		return getMethod;
	}

	@Override
	protected boolean supportsGetAll() {
		return true;
	}

	@Override
	protected final E getInternal(int index) {
		// The native call writes the stored int into rValue. It is passed to the static method
		// found for cls, and the result is cast to E. Reflection exceptions are wrapped in
		// RuntimeException.
		IntByReference rValue = new IntByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rValue));
		try {
			return cls.cast(getGetMethod().invoke(null, rValue.getValue()));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int getAllInternal(E[] array) {
		int count;
		// When get-all-out is supported, the native side returns its own buffer and length, so the
		// count is that length regardless of array.length. Otherwise the native call fills a
		// buffer sized to the caller's array: an array of 6 with a native return of 4 yields four
		// copied items and a count of 4.
		if (supportsGetAllOut()) {
			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
			Pointer arValues = rarValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
				// After this point the NEnumArray holds the pointer. The outer finally then frees
				// null, and it only frees the raw pointer if building the wrapper failed.
				arValues = null;
				try {
					values.getObjectArray(array, values.length());
					count = values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NCore.free(arValues);
			}
		} else {
			count = array.length;
			NEnumArray<E> values = new NEnumArray<E>(cls, count, getGetMethod());
			try {
				count = NResult.check(getAllNative(NObject.toHandle(owner), values, count));
				values.getObjectArray(array, count);
			} finally {
				values.dispose();
			}
		}

		return count;
	}

	@Override
	protected final E[] getAllOutInternal() {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
			arValues = null;
			try {
				return (E[]) values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NCore.free(arValues);
		}
	}

	@Override
	protected final void setInternal(int index, E value) {
		// Null is rejected here, as in each add method, before getValue() is called and before the
		// handle reaches native code.
		if (value == null) throw new NullPointerException("value");

		NResult.check(setNative(NObject.toHandle(owner), index, value.getValue()));
	}

	@Override
	protected final void addPlainInternal(E value) {
		if (value == null) throw new NullPointerException("value");

		NResult.check(addNative(NObject.toHandle(owner), value.getValue()));
	}

	@Override
	protected final int addWithOutIndexInternal(E value) {
		if (value == null) throw new NullPointerException("value");

		IntByReference rIndex = new IntByReference();
		NResult.check(addWithOutIndexNative(NObject.toHandle(owner), value.getValue(), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final void addInternal(int index, E value) {
		if (value == null) throw new NullPointerException("value");

		NResult.check(addNative(NObject.toHandle(owner), index, value.getValue()));
	}

	@Override
	protected final int removeWithOutIndexInternal(E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), value.getValue(), rIndex));
		// Returns the index that the native removal writes to rIndex.
		return rIndex.getValue();
	}

	/**
	 * Each abstract native returns a status code that the methods above pass to NResult.check.
	 */
	protected abstract int setNative(HNObject handle, int index, int value);

	protected abstract int addNative(HNObject handle, int index, int value);

	protected abstract int addNative(HNObject handle, int value);

	protected abstract int getNative(HNObject handle, int index, IntByReference rValue);

	protected abstract int getAllNative(HNObject handle, NEnumArray<E> values, int count);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex);

	protected abstract int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex);

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		// Shares the converter from NEnumReadOnlyCollection, so raw item buffers become enum
		// arrays the same way in both classes.
		return new NEnumReadOnlyCollection.TheItemsToArray<E>(cls);
	}
}
