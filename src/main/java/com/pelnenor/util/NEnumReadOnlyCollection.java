/*
 * Exposes a native collection of enum values through NSimpleReadOnlyCollection, supporting reads
 * only. Values arrive as ints from the abstract native methods and are turned into constants by a
 * cached, reflectively found static method of the enum class. Bulk reads either copy a buffer
 * allocated by the native side or fill one sized to the caller's array. The nested converter turns
 * a raw item buffer into an enum array for the base class.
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
public abstract class NEnumReadOnlyCollection<E extends Enum<E> & NEnum> extends NSimpleReadOnlyCollection<E> {

	/**
	 * Holds the method found once by NTypeMap.getEnumGetMethod. The flag lets a null result count
	 * as looked up.
	 */
	private Method getMethod;
	private boolean getMethodObtained;

	protected NEnumReadOnlyCollection(Class<E> cls, NObject owner) {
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
		IntByReference rValue = new IntByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rValue));
		try {
			// Invoked with a null target, so the method is static. Its result is cast to E, and
			// checked reflection exceptions become RuntimeException.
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
		// The count comes either from the native-allocated buffer's own length or from the checked
		// return of getAllNative. For example, a caller array of 10 with a return of 7 means seven
		// items are copied and 7 is returned.
		if (supportsGetAllOut()) {
			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
			Pointer arValues = rarValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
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
			// The wrapper now holds the buffer, so the finally frees null, and the raw pointer
			// only if the constructor threw.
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

	protected abstract int getNative(HNObject handle, int index, IntByReference rValue);

	protected abstract int getAllNative(HNObject handle, NEnumArray<E> values, int count);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	@Override
	protected final ItemsToArray getItemsToList() {
		return new TheItemsToArray<E>(cls);
	}

	/**
	 * Converts a raw item pointer and count into an array of E for the base class.
	 */
	static final class TheItemsToArray<E extends Enum<E> & NEnum> implements ItemsToArray {

		final Class<E> cls;

		public TheItemsToArray(Class<E> cls) {
			this.cls = cls;
		}

		@Override
		public Object[] convert(Pointer arItems, int itemCount) {
			// Passes false where the get-all paths pass true, and does not free arItems itself;
			// only the wrapper is disposed.
			NEnumArray<E> items = new NEnumArray<E>(cls, arItems, itemCount, false);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}
	}
}
