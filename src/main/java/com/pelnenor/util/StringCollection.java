/*
 * Connects a string collection held by a native owner object to Java Strings. Reads get native
 * string handles and turn them into Java strings with NTypes.toString, always freeing the native
 * string afterwards. Writes wrap the Java string in an NStringWrapper just for the duration of the
 * native call. Bulk reads either take a native-allocated string array with its count or fill a
 * buffer sized to the caller's array, chosen by supportsGetAllOut. Subclasses supply each native
 * entry point declared abstract here.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class StringCollection extends NSimpleCollection<String> {

	protected StringCollection(NObject owner) {
		super(String.class, owner);
	}

	/**
	 * Must write a newly obtained string handle into rhValue. getInternal frees that handle after
	 * conversion.
	 */
	protected abstract int getNative(HNObject handle, int index, HNStringByReference rhValue);

	@Override
	protected final String getInternal(int index) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// Frees the native string even when the conversion throws. The handle is re-read from
			// rhValue because it was never stored in a local.
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Must fill at most count entries of values and return how many were written. A negative
	 * result is handed to NResult.check.
	 */
	protected abstract int getAllNative(HNObject handle, StringArray values, int count);

	/**
	 * Must return a native-allocated string array and its length. The caller takes ownership and
	 * frees it.
	 */
	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	@Override
	protected final int getAllInternal(String[] array) {
		// Chooses between the native side allocating the array and the native side filling a
		// buffer sized to the caller's array.
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				StringArray values = new StringArray(arhValues, valueCount, true, true);
				// The StringArray owns the native array from here on. Zeroing these locals limits
				// the finally freeStringArray to the case where the constructor threw.
				arhValues = null;
				valueCount = 0;
				try {
					values.getObjectArray(array, values.length());
					return values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NTypes.freeStringArray(arhValues, valueCount);
			}
		} else {
			int count = array.length;
			StringArray values = new StringArray(count);
			try {
				// The result of NResult.check is the number of strings written. For example, a
				// 5-slot array with 2 strings returns 2 and copies only the first 2.
				count = NResult.check(getAllNative(NObject.toHandle(owner), values, count));
				values.getObjectArray(array, count);
			} finally {
				values.dispose();
			}
			return count;
		}
	}

	@Override
	protected final String[] getAllOutInternal() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			StringArray values = new StringArray(arhValues, valueCount, true, true);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NTypes.freeStringArray(arhValues, valueCount);
		}
	}

	/**
	 * Receives a borrowed handle that stays valid only until setInternal disposes its wrapper.
	 */
	protected abstract int setNative(HNObject handle, int index, HNString value);

	@Override
	protected final void setInternal(int index, String value) {
		// The wrapper exists only for the native call and is disposed in finally whether or not
		// the call fails.
		NStringWrapper stringWrapper = new NStringWrapper(value);
		try {
			NResult.check(setNative(NObject.toHandle(owner), index, stringWrapper.getHandle()));
		} finally {
			stringWrapper.dispose();
		}
	}

	protected abstract int addNative(HNObject handle, HNString value);

	/**
	 * Appends without reporting a position. addWithOutIndexInternal is the variant that returns
	 * one.
	 */
	@Override
	protected final void addPlainInternal(String value) {
		NStringWrapper stringWrapper = new NStringWrapper(value);
		try {
			NResult.check(addNative(NObject.toHandle(owner), stringWrapper.getHandle()));
		} finally {
			stringWrapper.dispose();
		}
	}

	/**
	 * Must report the position of the added string through rIndex.
	 */
	protected abstract int addWithOutIndexNative(HNObject handle, HNString value, IntByReference rIndex);

	@Override
	protected final int addWithOutIndexInternal(String value) {
		IntByReference rIndex = new IntByReference();
		NStringWrapper stringWrapper = new NStringWrapper(value);
		try {
			NResult.check(addWithOutIndexNative(NObject.toHandle(owner), stringWrapper.getHandle(), rIndex));
			return rIndex.getValue();
		} finally {
			stringWrapper.dispose();
		}
	}

	/**
	 * An overload of the plain add that inserts at the given index instead of appending.
	 */
	protected abstract int addNative(HNObject handle, int index, HNString value);

	@Override
	protected final void addInternal(int index, String value) {
		NStringWrapper stringWrapper = new NStringWrapper(value);
		try {
			NResult.check(addNative(NObject.toHandle(owner), index, stringWrapper.getHandle()));
		} finally {
			stringWrapper.dispose();
		}
	}

	/**
	 * Must report through rIndex the index tied to the removed string. That value is returned
	 * unchanged.
	 */
	protected abstract int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex);

	@Override
	protected final int removeWithOutIndexInternal(String value) {
		IntByReference rIndex = new IntByReference();
		NStringWrapper stringWrapper = new NStringWrapper(value);
		try {
			NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), stringWrapper.getHandle(), rIndex));
			return rIndex.getValue();
		} finally {
			stringWrapper.dispose();
		}
	}

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		// Shares the read-only string converter, so both string collections build arrays from raw
		// item pointers the same way.
		return new StringReadOnlyCollection.TheItemsToArray();
	}

}
