/*
 * Read-only counterpart of the array collection: a native collection whose items are native
 * arrays, seen from Java as Object values holding Java arrays. A single read wraps the item handle
 * in a temporary NArray, converts it and disposes it. Bulk reads either take a handle array
 * allocated by the native side or fill an ArrayArray buffer sized by the caller. Also defines
 * TheItemsToArray, the converter that both array collections return from getItemsToList.
 */
package com.pelnenor.util;

import com.pelnenor.jna.ArrayArray;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class ArrayReadOnlyCollection extends com.pelnenor.util.NAbstractObjectReadOnlyCollection<Object> {

	protected ArrayReadOnlyCollection(NObject owner) {
		super(Object.class, owner);
	}

	@Override
	protected final Object getInternal(int index) {
		com.pelnenor.lang.NArray value;
		Object __result;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			value = NObject.fromHandle(hValue, true, false, NArray.class);
			// Ownership passes to value here, so the outer finally releases the handle only if
			// fromHandle threw.
			hValue = null;
			try {
				__result = com.pelnenor.lang.NArray.toArray(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			NObject.unref(hValue);
		}
		return __result;
	}

	@Override
	protected final int getAllInternal(Object[] a) {
		// The native-allocated path sets the count itself. The other path is bounded by a.length.
		if (supportsGetAllOut()) {
			com.pelnenor.jna.ArrayArray array;
			int __result;
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				array = new ArrayArray(arhValues, valueCount, true, true);
				// Once ArrayArray holds the pointer, zeroing both locals stops unrefArray from
				// releasing the handles again.
				arhValues = null;
				valueCount = 0;
				try {
					array.getObjectArray(a, array.length());
					__result = array.length();
				} finally {
					array.dispose();
				}
			} finally {
				NObject.unrefArray(arhValues, valueCount);
			}
			return __result;
		}
		int __result = a.length;
		ArrayArray array = new ArrayArray(__result);
		try {
			// The count NResult.check returns replaces a.length, so only that many entries are
			// copied into a.
			__result = NResult.check(getAllNative(NObject.toHandle(owner), array, __result));
			array.getObjectArray(a, __result);
		} finally {
			array.dispose();
		}
		return __result;
	}

	@Override
	protected final Object[] getAllOutInternal() {
		com.pelnenor.jna.ArrayArray array;
		Object[] __result;
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			array = new ArrayArray(arhValues, valueCount, true, true);
			arhValues = null;
			valueCount = 0;
			try {
				__result = array.getObjectArray();
			} finally {
				array.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
		return __result;
	}

	protected abstract int getAllNative(HNObject hObject, com.pelnenor.jna.ArrayArray array, int count);

	@Override
	protected final com.pelnenor.util.NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new TheItemsToArray();
	}

	/**
	 * Turns a raw pointer plus a count into Java arrays through a short-lived ArrayArray. It is
	 * built with both flags false, unlike the bulk reads, which pass true for both, and it is
	 * disposed once the Java array exists.
	 */
	static final class TheItemsToArray implements com.pelnenor.util.NSimpleReadOnlyCollection.ItemsToArray {

		public TheItemsToArray() {
			super();
		}

		@Override
		public Object[] convert(Pointer arItems, int itemCount) {
			Object[] __result;
			com.pelnenor.jna.ArrayArray items = new ArrayArray(arItems, itemCount, false, false);
			try {
				__result = items.getObjectArray();
			} finally {
				items.dispose();
			}
			return __result;
		}
	}

}
