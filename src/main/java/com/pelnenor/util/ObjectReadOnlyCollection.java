/*
 * Gives read-only Java access to a collection of arbitrary values held by a native owner. A single
 * item arrives as a native handle, is wrapped as NValue and is converted with NValue.toObject.
 * Bulk reads either take a native-allocated array with its count or fill a buffer sized to the
 * caller's array, depending on supportsGetAllOut. The nested converter turns a raw pointer and
 * count into an Object array, and the writable object collection uses it too.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NValue;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class ObjectReadOnlyCollection extends NAbstractObjectReadOnlyCollection<Object> {

	protected ObjectReadOnlyCollection(NObject owner) {
		super(Object.class, owner);
	}

	@Override
	protected final Object getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = NObject.fromHandle(hValue, true, false, NValue.class);
			// Once the wrapper owns the handle, clearing hValue keeps the finally unref from
			// releasing it a second time. A failed fromHandle leaves it set for release.
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			NObject.unref(hValue);
		}
	}

	protected abstract int getAllNative(HNObject handle, ObjectArray values, int count);

	@Override
	protected final int getAllInternal(Object[] array) {
		// Returns the number of items copied. Which source is used depends on what the native
		// collection supports.
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				ObjectArray values = new ObjectArray(arhValues, valueCount, true, true);
				// Ownership moves to the ObjectArray, so the outer unrefArray receives null and 0
				// unless the constructor threw.
				arhValues = null;
				valueCount = 0;
				try {
					values.getObjectArray(array, values.length());
					return values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NObject.unrefArray(arhValues, valueCount);
			}
		} else {
			int count = array.length;
			ObjectArray values = new ObjectArray(count);
			try {
				// The native call writes at most count items and returns how many it wrote. That
				// number, not array.length, is copied and returned.
				count = NResult.check(getAllNative(NObject.toHandle(owner), values, count));
				values.getObjectArray(array, count);
			} finally {
				values.dispose();
			}
			return count;
		}
	}

	@Override
	protected final Object[] getAllOutInternal() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			ObjectArray values = new ObjectArray(arhValues, valueCount, true, true);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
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
			// Unlike the getAll paths, both flags are false here. The wrapper is disposed as soon
			// as the items have been copied out.
			ObjectArray items = new ObjectArray(arItems, itemCount, false, false);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}
	}

}
