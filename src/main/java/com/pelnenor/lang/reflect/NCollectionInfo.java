/*
 * Wraps a native collection-description object and reads its properties through JNA-bound
 * functions of NCore.NATIVE_LIBRARY. It covers the item type, attributes, format, minimum and
 * maximum, a set of named standard item values, and the NMethodInfo descriptors for the
 * collection's count, access, capacity, add, insert, remove, clear and change-notification
 * operations. Each getter calls one native function with this object's handle and passes the
 * status to NResult.check. It then turns the out value into a Java object, releasing the native
 * handle or string if conversion fails or once it has been copied. The static initializer binds
 * the natives and registers a handle factory in NTypeMap, the only shown way to build instances.
 * The nested ItemStdValueCollection exposes the standard values as read-only name/value entries.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.NStructureReadOnlyCollection;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;
import java.util.Map;

public final class NCollectionInfo extends NObjectPartInfo {

	/**
	 * Created once per instance with this object as owner, so getItemStdValues returns the same
	 * collection on every call.
	 */
	private final ItemStdValueCollection itemStdValues;

	static {
		// Binds every private static native method declared below to NCore.NATIVE_LIBRARY through
		// JNA direct mapping.
		Native.register(NCollectionInfo.class, NCore.NATIVE_LIBRARY);
		// Registers the type lookup and a factory so handles of this native type can be wrapped as
		// NCollectionInfo; the factory always passes claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NCollectionInfoTypeOf(rhValue);
			}
		}, NCollectionInfo.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NCollectionInfo(handle, false);
			}
		});
	}

	/**
	 * Fetches the native type descriptor for this class. If wrapping the handle throws, the raw
	 * handle is released before the error propagates; otherwise the local is cleared first, so the
	 * handle wrapped by the returned NType is not the one passed to unref.
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Private, so instances come from the NTypeMap factory; the item value collection is built
	 * after super because it needs this as its owner.
	 */
	private NCollectionInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		this.itemStdValues = new ItemStdValueCollection(this);
	}

	/**
	 * Same release-on-failure sequence as nativeTypeOf, applied to this object's handle instead of
	 * the static type query.
	 */
	public NType getItemType() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetItemType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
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

	/**
	 * The native writes an int, which NAttribute.getSet converts into the returned set of
	 * attributes.
	 */
	public EnumSet<NAttribute> getItemAttributes() {
		final IntByReference rValue = new IntByReference();
		NResult.check(NCollectionInfoGetItemAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * The native string handle is freed in finally, so it is released whether or not
	 * NTypes.toString succeeds.
	 */
	public String getItemFormat() {
		final HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NCollectionInfoGetItemFormat(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Ownership passes from hValue to v once fromHandle succeeds. hValue is nulled so the outer
	 * finally releases the raw handle only when wrapping fails, and v is disposed after
	 * NValue.toObject has produced the Java object; a null v skips disposal.
	 */
	public Object getItemMinValue() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetItemMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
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
	 * Same handle handoff and disposal as getItemMinValue, for the maximum instead of the minimum.
	 */
	public Object getItemMaxValue() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetItemMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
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
	 * Returns the descriptor wrapped by fromHandle; if wrapping throws, the raw handle is
	 * unreferenced and the error is rethrown. Every other NMethodInfo getter below repeats this
	 * exact sequence with its own native function.
	 */
	public NMethodInfo getGetCountMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetGetCountMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getGetMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetGetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getToArrayMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetToArrayMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Capacity is described by two separate descriptors, this getter and getSetCapacityMethod,
	 * each read through its own native.
	 */
	public NMethodInfo getGetCapacityMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetGetCapacityMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getSetCapacityMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetSetCapacityMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getSetMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetSetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * The add, add-range, insert and insert-range getters differ only in the native function they
	 * call.
	 */
	public NMethodInfo getAddMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetAddMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getAddRangeMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetAddRangeMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getInsertMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetInsertMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getInsertRangeMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetInsertRangeMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * The removal-related getters, including index lookup and clear, follow the same fetch, wrap
	 * and release-on-failure steps.
	 */
	public NMethodInfo getRemoveMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetRemoveMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getIndexOfMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetIndexOfMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getRemoveAtMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetRemoveAtMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getRemoveRangeMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetRemoveRangeMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getClearMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetClearMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * The four change-notification getters form two pairs, add and remove, each with a plain and a
	 * callback variant, and differ only in the native called.
	 */
	public NMethodInfo getAddCollectionChangedMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetAddCollectionChangedMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getAddCollectionChangedCallbackMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetAddCollectionChangedCallbackMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getRemoveCollectionChangedMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetRemoveCollectionChangedMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	public NMethodInfo getRemoveCollectionChangedCallbackMethod() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionInfoGetRemoveCollectionChangedCallbackMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMethodInfo value;
		try {
			value = fromHandle(hValue, NMethodInfo.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Returns the field built in the constructor; no native call happens here.
	 */
	public ItemStdValueCollection getItemStdValues() {
		return itemStdValues;
	}

	/**
	 * Each native returns a status int that callers pass to NResult.check; results arrive through
	 * the by-reference parameter, and hHandle is always supplied from getHandle() in the calls
	 * shown.
	 */
	private static native int NCollectionInfoTypeOf(HNObjectByReference rhValue);

	private static native int NCollectionInfoGetItemType(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetItemAttributes(HNObject hHandle, IntByReference rValue);

	private static native int NCollectionInfoGetItemFormat(HNObject hHandle, HNStringByReference rhValue);

	private static native int NCollectionInfoGetItemMinValue(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetItemMaxValue(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetGetCountMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetGetMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetToArrayMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetGetCapacityMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetSetCapacityMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetSetMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetAddMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetAddRangeMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetInsertMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetInsertRangeMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetRemoveMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetIndexOfMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetRemoveAtMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetRemoveRangeMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetClearMethod(HNObject hHandle, HNObjectByReference rhValue);

	/**
	 * These three natives back ItemStdValueCollection: one entry by index, all entries as a native
	 * array plus count, and the count alone.
	 */
	private static native int NCollectionInfoGetItemStdValue(HNObject hHandle, int index, NNameValuePairData value);

	private static native int NCollectionInfoGetItemStdValues(HNObject hHandle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NCollectionInfoGetItemStdValueCount(HNObject hHandle, IntByReference rValue);

	private static native int NCollectionInfoGetAddCollectionChangedMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetAddCollectionChangedCallbackMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetRemoveCollectionChangedMethod(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NCollectionInfoGetRemoveCollectionChangedCallbackMethod(HNObject hHandle, HNObjectByReference rhValue);

	/**
	 * Read-only view of the standard item values as name/value entries, each read into an
	 * NNameValuePairData structure by the base collection.
	 */
	public static final class ItemStdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {
		@SuppressWarnings("unchecked")
		ItemStdValueCollection(NCollectionInfo owner) {
			// Map.Entry.class is cast through Class<?> because a class literal cannot carry the
			// String and Object type arguments; the unchecked warning covers only that cast.
			super((Class<Map.Entry<String, Object>>) (Class<?>) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No transform from objects into the native collection is provided, so calling this
			// throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject hObject, int index, NNameValuePairData value) {
			// Reads the entry at index into the given structure and returns the native status.
			return NCollectionInfoGetItemStdValue(hObject, index, value);
		}

		@Override
		protected int getAllNative(HNObject hObject, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			// Filling a caller-supplied structure array is unsupported; bulk reads go through
			// getAllOutNative, as supportsGetAllOut reports.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount) {
			// The native fills rarValues with an array pointer and rValueCount with its length.
			return NCollectionInfoGetItemStdValues(hObject, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject hObject, IntByReference rValue) {
			// The entry count is written by the native into rValue.
			return NCollectionInfoGetItemStdValueCount(hObject, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notifications are not offered for this collection; both registration hooks
			// throw.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Reports true so the base class can use the out-style bulk read of getAllOutNative.
			return true;
		}
	}
}
