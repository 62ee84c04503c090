/*
 * Java view of native reflection data about an array-like collection: its base collection, item
 * type, attributes, format, item bounds, standard values and the method descriptors for its
 * operations. Each getter passes this object's handle to a native function, checks the returned
 * status with NResult.check, then wraps or converts the out value. Every wrapped handle follows
 * one ownership pattern: after a successful wrap the local handle is set to null, so the finally
 * block releases it only when wrapping threw.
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

public final class NArrayCollectionInfo extends NObjectPartInfo {

	static {
		// Binds every private static native method below to NCore.NATIVE_LIBRARY by name. Running
		// this in the static block makes the binding happen on class load, before any of them is
		// called.
		Native.register(NArrayCollectionInfo.class, NCore.NATIVE_LIBRARY);
		// Registers the native type-of query together with a factory that wraps an existing handle
		// as NArrayCollectionInfo, passing claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NArrayCollectionInfoTypeOf(rhValue);
			}
		}, NArrayCollectionInfo.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NArrayCollectionInfo(handle, false);
			}
		});
	}

	/**
	 * Read-only view of the standard item values as name/value entries, read through the owner's
	 * handle. The size comes from the count call and a single entry from the by-index call. The
	 * whole set comes from the out-array call, because supportsGetAllOut returns true.
	 */
	public static final class ItemStdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		ItemStdValueCollection(NArrayCollectionInfo owner) {
			// Map.Entry.class has the raw type Class<Map.Entry>, so it is cast through Class<?> to
			// reach the generic element class.
			super((Class<Map.Entry<String, Object>>) (Class<?>) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NArrayCollectionInfoGetItemStdValue(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			// Filling a caller-supplied array is not supported; bulk reads go through
			// getAllOutNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NArrayCollectionInfoGetItemStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NArrayCollectionInfoGetItemStdValueCount(handle, rValue);
		}

		/**
		 * Subscribing and unsubscribing for change events both throw, so callers cannot rely on
		 * change events from this collection.
		 */
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * Looks up the native type descriptor without needing an instance. A failing status makes
	 * NResult.check throw before any handle is read.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			// hValue is still non-null here only when fromHandle threw, so the handle is released
			// instead of kept.
			unref(hValue);
		}
	}

	/**
	 * Built once in the constructor; getItemStdValues returns this same object on every call.
	 */
	private final ItemStdValueCollection itemStdValues;

	/**
	 * The only caller shown is the factory registered in the static block, which passes
	 * claimHandle false.
	 */
	private NArrayCollectionInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		itemStdValues = new ItemStdValueCollection(this);
	}

	/**
	 * Uses the two-argument fromHandle, unlike nativeTypeOf and getItemType, which pass two extra
	 * true flags.
	 */
	public NCollectionInfo getBaseCollection() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetBaseCollection(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCollectionInfo value = fromHandle(hValue, NCollectionInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NType getItemType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetItemType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The native side reports the attributes as one int, which NAttribute.getSet turns into an
	 * EnumSet.
	 */
	public EnumSet<NAttribute> getItemAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NArrayCollectionInfoGetItemAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * The native string handle is converted to a Java String and then freed in finally, even when
	 * the conversion throws.
	 */
	public String getItemFormat() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NArrayCollectionInfoGetItemFormat(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Returns the minimum as a plain Java object. The native value is wrapped as NValue, converted
	 * with NValue.toObject, and the wrapper is then disposed before the method returns.
	 */
	public Object getItemMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetItemMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			// The inner finally disposes the NValue whether or not toObject succeeds. The outer
			// finally acts only on a failed wrap, since hValue is null once the wrapper exists.
			try {
				return NValue.toObject(value);
			} finally {
				// Guarded because value may be null, in which case nothing is disposed.
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Reads the maximum using the same wrap, convert and dispose steps as getItemMinValue.
	 */
	public Object getItemMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetItemMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Each method-descriptor getter from here on checks the status, wraps the handle as
	 * NMethodInfo and releases it only if wrapping throws.
	 */
	public NMethodInfo getGetCountMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetGetCountMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getGetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetGetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getToArrayMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetToArrayMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getSetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetSetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getAddMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetAddMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The range forms of add, insert and remove each have their own native call, separate from
	 * their single-item forms.
	 */
	public NMethodInfo getAddRangeMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetAddRangeMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getInsertMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetInsertMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getInsertRangeMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetInsertRangeMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getRemoveMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetRemoveMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getIndexOfMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetIndexOfMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getRemoveAtMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetRemoveAtMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getRemoveRangeMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetRemoveRangeMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NMethodInfo getClearMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayCollectionInfoGetClearMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Returns the collection built in the constructor rather than a new one per call.
	 */
	public ItemStdValueCollection getItemStdValues() {
		return itemStdValues;
	}

	/**
	 * Each binding returns a status code, which callers pass to NResult.check, and writes its
	 * result into the by-reference argument.
	 */
	private static native int NArrayCollectionInfoGetAddMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetAddRangeMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetBaseCollection(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetClearMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetGetCountMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetGetMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetIndexOfMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetInsertMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetInsertRangeMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetItemAttributes(HNObject handle, IntByReference rValue);

	private static native int NArrayCollectionInfoGetItemFormat(HNObject handle, HNStringByReference rhValue);

	private static native int NArrayCollectionInfoGetItemMaxValue(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetItemMinValue(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Fills the caller-supplied NNameValuePairData with the entry at index;
	 * ItemStdValueCollection.getNative uses it.
	 */
	private static native int NArrayCollectionInfoGetItemStdValue(HNObject handle, int index, NNameValuePairData value);

	private static native int NArrayCollectionInfoGetItemStdValueCount(HNObject handle, IntByReference rValue);

	/**
	 * Returns all entries at once through an out pointer and a count; getAllOutNative uses it.
	 */
	private static native int NArrayCollectionInfoGetItemStdValues(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NArrayCollectionInfoGetItemType(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetRemoveAtMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetRemoveMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetRemoveRangeMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetSetMethod(HNObject handle, HNObjectByReference rhValue);

	private static native int NArrayCollectionInfoGetToArrayMethod(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Takes no object handle, only the out reference for the type descriptor.
	 */
	private static native int NArrayCollectionInfoTypeOf(HNObjectByReference rhValue);
}
