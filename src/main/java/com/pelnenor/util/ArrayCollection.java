/*
 * Adapts a native collection whose items are native arrays into a Java collection of Java arrays
 * typed as Object. Each item crosses the boundary as a temporary NArray. Reads wrap the returned
 * handle, convert it with NArray.toArray and dispose it. Writes build an NArray from the Java
 * value, pass its handle to the native call and dispose it afterwards. Bulk reads either take a
 * handle array allocated by the native side or fill a buffer sized by the caller. Subclasses
 * supply the native entry points, and every call receives the owner's handle.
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

public abstract class ArrayCollection extends NAbstractObjectCollection<Object> {

	protected ArrayCollection(NObject owner) {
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
			// Cleared once value holds the handle, so the outer finally does not release it a
			// second time. If fromHandle throws, hValue stays set and is released there.
			hValue = null;
			try {
				__result = com.pelnenor.lang.NArray.toArray(value);
			} finally {
				if (value != null) {
					// The NArray is disposed right after conversion, whether or not toArray
					// succeeded.
					value.dispose();
				}
			}
		} finally {
			NObject.unref(hValue);
		}
		return __result;
	}

	@Override
	protected boolean supportsEquality() {
		return false;
	}

	@Override
	protected final int getAllInternal(Object[] a) {
		// When the native side can allocate the whole result, it also reports the count, and a is
		// filled with that many items.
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
				// Clearing the pointer and count hands ownership to ArrayArray. If its constructor
				// throws, both are still set and unrefArray in the outer finally releases the
				// handles.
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
		// Otherwise an ArrayArray with a.length slots is passed in, and the value returned through
		// NResult.check replaces the count. For example, with a.length 8 and a reported 5, only
		// five entries are copied into a.
		int __result = a.length;
		ArrayArray array = new ArrayArray(__result);
		try {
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

	@Override
	protected final void setInternal(int index, Object value) {
		// fromArray builds a temporary native array whose handle goes to the native call. The
		// finally block disposes it even when the call fails, and the null check guards against
		// fromArray yielding null.
		NArray item = NArray.fromArray(value);
		try {
			NResult.check(setNative(NObject.toHandle(owner), index, NObject.toHandle(item)));
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}
	@Override
	protected final int addWithOutIndexInternal(Object value) {
		int __result;
		NArray item = NArray.fromArray(value);
		try {
			IntByReference rIndex = new IntByReference();
			// The native side writes the position at which the item was added into rIndex.
			NResult.check(addWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(item), rIndex));
			__result = rIndex.getValue();
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
		return __result;
	}

	@Override
	protected final void addInternal(int index, Object value) {
		NArray item = NArray.fromArray(value);
		try {
			NResult.check(addNative(NObject.toHandle(owner), index, NObject.toHandle(item)));
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	@Override    
	protected final int removeWithOutIndexInternal(Object value) {
		int __result;
		NArray item = NArray.fromArray(value);
		try {
			IntByReference rIndex = new IntByReference();
			// rIndex receives the index the native side reports for the removed value.
			NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(item), rIndex));
			__result = rIndex.getValue();
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
		return __result;
	}

	/**
	 * Its return value passes through NResult.check and is used as the number of items written
	 * into array.
	 */
	protected abstract int getAllNative(HNObject hObject, com.pelnenor.jna.ArrayArray array, int count);

	@Override
	protected final com.pelnenor.util.NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		// Reuses the converter defined in ArrayReadOnlyCollection, so both array collections turn
		// raw item pointers into Java arrays the same way.
		return new com.pelnenor.util.ArrayReadOnlyCollection.TheItemsToArray();
	}

}
