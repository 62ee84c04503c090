/*
 * Gives read-only Java access to a string collection held by a native owner object. Single reads
 * convert a native string handle with NTypes.toString and always free it afterwards. Bulk reads
 * either take a native-allocated string array with its count or fill a buffer sized to the
 * caller's array, chosen by supportsGetAllOut. The nested converter turns a raw pointer and count
 * into an array and is also used by the writable string collection.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class StringReadOnlyCollection extends NSimpleReadOnlyCollection<String> {

	protected StringReadOnlyCollection(NObject owner) {
		super(String.class, owner);
	}

	protected abstract int getNative(HNObject handle, int index, HNStringByReference rhValue);

	@Override
	protected final String getInternal(int index) {
		HNStringByReference rhValue = new HNStringByReference();
		// A failing result throws before the finally block is entered, so no handle is freed on
		// that path.
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// Runs after NTypes.toString returns or throws, so each fetched native string is
			// released exactly once.
			NTypes.free(rhValue.getValue());
		}
	}

	protected abstract int getAllNative(HNObject handle, StringArray values, int count);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	@Override
	protected final int getAllInternal(String[] array) {
		// The native-allocated path returns the count the native side reports. The buffer path
		// returns the count written into array.length slots.
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				StringArray values = new StringArray(arhValues, valueCount, true, true);
				// The StringArray now owns the memory. With these locals zeroed, freeStringArray
				// in finally only releases the memory if the constructor failed.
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
				// For example, a 4-slot buffer with 1 string returns 1 and copies a single entry.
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

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new TheItemsToArray();
	}

	static final class TheItemsToArray implements NSimpleReadOnlyCollection.ItemsToArray {

		public TheItemsToArray() {
			super();
		}

		@Override
		public Object[] convert(Pointer arItems, int itemCount) {
			// Both flags are false here, unlike the getAll paths. The items are copied into a new
			// array before the wrapper is disposed.
			StringArray items = new StringArray(arItems, itemCount, false, false);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}
	}

}
