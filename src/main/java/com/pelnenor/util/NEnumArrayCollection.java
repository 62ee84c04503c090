/*
 * Adapts a native collection of enum values, reached through a base index, to the typed collection
 * API of NAbstractArrayCollection. Every read or write calls one of the abstract native methods
 * with the owner's handle and the base index, and passes its status through NResult.check. Enum
 * constants travel as their getValue() ints. Reads turn the ints back into constants through a
 * static method of the enum class, which is found by reflection once and then cached.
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
 *
 * <p>
 * This class is wrapper around the collection of enum value in unmanaged code.
 * </p>
 *
 * @param <E>
 *           An enum type.
 */
public abstract class NEnumArrayCollection<E extends Enum<E> & NEnum, EBase> extends NAbstractArrayCollection<E, EBase> {

	/**
	 * Holds the cached result of NTypeMap.getEnumGetMethod. The separate flag marks the lookup as
	 * done, so even a null result is never looked up a second time.
	 */
	private Method getMethod;
	private boolean getMethodObtained;

	/**
	 * Constructs a new instance of collection of enum values.
	 *
	 * @param cls
	 *          The enum class.
	 * @param owner
	 *          The parent NObject.
	 * @param baseCollection
	 *          The base collection.
	 */
	protected NEnumArrayCollection(Class<E> cls, NObject owner, NAbstractCollection<EBase> baseCollection) {
		super(cls, owner, baseCollection);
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
	protected final E getInternal(int baseIndex, int index) {
		// The native call writes the raw int into rValue. That int goes to the cached method,
		// invoked with a null target as a static call, and the result is cast to E. Reflection
		// failures are rethrown unchecked with the original exception as the cause.
		IntByReference rValue = new IntByReference();
		NResult.check(getNative(NObject.toHandle(owner), baseIndex, index, rValue));
		try {
			return cls.cast(getGetMethod().invoke(null, rValue.getValue()));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int getAllInternal(int baseIndex, E[] array) {
		int count;
		// On this path the native side allocates the buffer and reports its length. All of its
		// elements are copied into the caller's array, and the count returned is that reported
		// length rather than array.length.
		if (supportsGetAllOut()) {
			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), baseIndex, rarValues, rValueCount));
			Pointer arValues = rarValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
				// Clearing the pointer once the wrapper is built means the outer finally passes
				// null to NCore.free. The raw pointer only reaches it if the NEnumArray
				// constructor throws.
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
			// Otherwise a buffer as long as the caller's array is filled by the native call, and
			// the checked return value is the number of items written. For example, with an array
			// of 8 and a return of 5, five items are copied and 5 is returned.
			count = array.length;
			NEnumArray<E> values = new NEnumArray<E>(cls, count, getGetMethod());
			try {
				count = NResult.check(getAllNative(NObject.toHandle(owner), baseIndex, values, count));
				values.getObjectArray(array, count);
			} finally {
				values.dispose();
			}
		}

		return count;
	}

	@Override
	protected final E[] getAllOutInternal(int baseIndex) {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), baseIndex, rarValues, rValueCount));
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
	protected final void setInternal(int baseIndex, int index, E value) {
		// The null check comes before value.getValue(), so a missing argument fails with a
		// NullPointerException naming the parameter rather than failing inside the native call.
		// The add methods below do the same.
		if (value == null) throw new NullPointerException("value");

		NResult.check(setNative(NObject.toHandle(owner), baseIndex, index, value.getValue()));
	}

	@Override
	protected final void addPlainInternal(int baseIndex, E value) {
		if (value == null) throw new NullPointerException("value");

		NResult.check(addNative(NObject.toHandle(owner), baseIndex, value.getValue()));
	}

	@Override
	protected final int addWithOutIndexInternal(int baseIndex, E value) {
		if (value == null) throw new NullPointerException("value");

		IntByReference rIndex = new IntByReference();
		NResult.check(addWithOutIndexNative(NObject.toHandle(owner), baseIndex, value.getValue(), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final void addInternal(int baseIndex, int index, E value) {
		if (value == null) throw new NullPointerException("value");

		NResult.check(addNative(NObject.toHandle(owner), baseIndex, index, value.getValue()));
	}

	@Override
	protected final int removeWithOutIndexInternal(int baseIndex, E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), baseIndex, value.getValue(), rIndex));
		return rIndex.getValue();
	}

	/**
	 * Subclasses bind these to native functions. Each one returns a status code for NResult.check,
	 * and baseIndex is passed through unchanged from the base-class methods.
	 */
	protected abstract int setNative(HNObject handle, int baseIndex, int index, int value);

	protected abstract int addNative(HNObject handle, int baseIndex, int index, int value);

	protected abstract int addNative(HNObject handle, int baseIndex, int value);

	protected abstract int getNative(HNObject handle, int baseIndex, int index, IntByReference rValue);

	protected abstract int getAllNative(HNObject handle, int baseIndex, NEnumArray<E> values, int count);

	protected abstract int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int addWithOutIndexNative(HNObject handle, int baseIndex, int value, IntByReference rIndex);

	protected abstract int removeWithOutIndexNative(HNObject handle, int baseIndex, int value, IntByReference rIndex);
}
