/*
 * Connects a collection held by a native owner object to Java Objects. Each single read gets a
 * native handle, wraps it as an NValue and converts it with NValue.toObject. Each write converts
 * the Java value with NValue.fromObject and passes that wrapper's handle to the native call. Bulk
 * reads take one of two paths, chosen by supportsGetAllOut. Every temporary wrapper is disposed in
 * a finally block, and native handles are released there unless a wrapper has already taken them
 * over.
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

public abstract class ObjectCollection extends NAbstractObjectCollection<Object> {

	protected ObjectCollection(NObject owner) {
		super(Object.class, owner);
	}

	@Override
	protected final Object getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = NObject.fromHandle(hValue, true, false, NValue.class);
			// Clearing hValue hands the handle to the NValue wrapper, so the outer finally passes
			// null to unref. If fromHandle throws first, the handle is still set and is released
			// there.
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				// The wrapper is disposed after toObject returns or throws. The guard covers
				// fromHandle yielding null.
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
		// In one path the native side allocates the array and reports its count. In the other it
		// fills a buffer sized to the caller's array.
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				ObjectArray values = new ObjectArray(arhValues, valueCount, true, true);
				// The ObjectArray now owns the native array. Zeroing these locals makes the
				// finally unrefArray act only if that constructor threw.
				arhValues = null;
				valueCount = 0;
				try {
					// The number of items copied comes from the native count, not from
					// array.length.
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
				// The value returned by NResult.check is taken as the number of items written. For
				// example, a 10-slot array with 3 items returns 3 and copies only the first 3
				// slots.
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
	protected final void setInternal(int index, Object value) {
		// fromObject may produce null, which is why every write path guards dispose.
		NValue item = NValue.fromObject(value);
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
		NValue item = NValue.fromObject(value);
		try {
			IntByReference rIndex = new IntByReference();
			NResult.check(addWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(item), rIndex));
			return rIndex.getValue();
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	@Override
	protected final void addInternal(int index, Object value) {
		NValue item = NValue.fromObject(value);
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
		NValue item = NValue.fromObject(value);
		try {
			IntByReference rIndex = new IntByReference();
			NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(item), rIndex));
			return rIndex.getValue();
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		// Reuses the converter nested in ObjectReadOnlyCollection, so writable and read-only
		// object collections turn raw item pointers into arrays the same way.
		return new ObjectReadOnlyCollection.TheItemsToArray();
	}

}
