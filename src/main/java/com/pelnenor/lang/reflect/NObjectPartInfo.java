/*
 * Wraps a native reflection object that describes one object part, and gives access to its
 * declared constants, methods, properties and events and to the part it yields for a given
 * NObject. The static block binds the private native functions through JNA and registers the class
 * with NTypeMap. Each lookup follows the same steps: wrap the name as a native string, call the
 * native function, check the status with NResult.check, turn the returned handle into a Java
 * wrapper, and release the handle only if that turning fails. Four nested read-only collections
 * list the declared members by count and index or as one native array.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NObjectPart;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public class NObjectPartInfo extends NMemberInfo {

	/**
	 * Each collection is built once per instance with this object as its owner, and the getters
	 * below return these same instances on every call.
	 */
	private final DeclaredConstantCollection declaredConstants = new DeclaredConstantCollection(this);
	private final DeclaredMethodCollection declaredMethods = new DeclaredMethodCollection(this);
	private final DeclaredPropertyCollection declaredProperties = new DeclaredPropertyCollection(this);
	private final DeclaredEventCollection declaredEvents = new DeclaredEventCollection(this);

	static {
		// Binds every private static native method in this class to NCore.NATIVE_LIBRARY. It sits
		// first in the static block so the binding exists before the type-of callback below, or
		// any other code, calls one of them.
		Native.register(NObjectPartInfo.class, NCore.NATIVE_LIBRARY);
		// Registers a callback that asks the library for this type and a factory that wraps a raw
		// handle as NObjectPartInfo with claimHandle false. The three collection info classes are
		// passed with the same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NObjectPartInfoTypeOf(rhValue);
			}
		}, NObjectPartInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NObjectPartInfo(handle, false);
			}
		}, NCollectionInfo.class, NDictionaryInfo.class, NArrayCollectionInfo.class);
	}

	/**
	 * Gets the native type object for this class. If fromHandle throws, hValue is still set, so
	 * the finally block releases the handle instead of leaking it.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectPartInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object and must not be released here
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NObjectPartInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The native string is copied into a Java String, and the finally block frees it whether or
	 * not the conversion succeeds.
	 */
	public final String getPropertyName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NObjectPartInfoGetPropertyName(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Looks up one declared constant by name. The name's native wrapper is disposed in the outer
	 * finally on every path, including when NResult.check throws.
	 */
	public final NConstantInfo getDeclaredConstant(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectPartInfoGetDeclaredConstantWithNameN(getHandle(), hName.getHandle(), rhValue));
			// The inner try hands hValue over to the returned wrapper. On success hValue is set to
			// null so the finally block does not release it, and on a failed conversion the handle
			// is released.
			HNObject hValue = rhValue.getValue();
			try {
				NConstantInfo value = fromHandle(hValue, NConstantInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Same steps as getDeclaredConstant, but the native name lookup returns a single method
	 * wrapped as NMethodInfo.
	 */
	public final NMethodInfo getDeclaredMethod(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectPartInfoGetDeclaredMethodWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns every declared method that the native call reports for this name, as a Java array.
	 * The native call fills in both an array pointer and its element count.
	 */
	public final NMethodInfo[] getDeclaredMethods(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(NObjectPartInfoGetDeclaredMethodsWithNameN(getHandle(), hName.getHandle(), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NObjectArray<NMethodInfo> values = new NObjectArray<>(NMethodInfo.class, arhValues, valueCount);
				// The native array is now owned by values
				arhValues = null;
				// With arhValues null and valueCount 0, the outer finally has nothing left to
				// release. If the NObjectArray constructor throws before this point, both are
				// still set and unrefArray releases the raw array.
				valueCount = 0;
				try {
					return values.getObjectArray();
				} finally {
					// values is disposed only after getObjectArray has produced the array to
					// return. This also runs when getObjectArray throws.
					values.dispose();
				}
			} finally {
				unrefArray(arhValues, valueCount);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Same ownership steps as getDeclaredConstant, with the native name lookup for a property
	 * wrapped as NPropertyInfo.
	 */
	public final NPropertyInfo getDeclaredProperty(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectPartInfoGetDeclaredPropertyWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NPropertyInfo value = fromHandle(hValue, NPropertyInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Same ownership steps as getDeclaredConstant, with the native name lookup for an event
	 * wrapped as NEventInfo.
	 */
	public final NEventInfo getDeclaredEvent(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectPartInfoGetDeclaredEventWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NEventInfo value = fromHandle(hValue, NEventInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Gets the part this info describes from the given object by passing both native handles to
	 * the library.
	 */
	public final NObjectPart getObjectPart(NObject object) {
		// Checked up front so a null argument fails with a NullPointerException naming "object",
		// before object.getHandle() would be called on it.
		if (object == null) {
			throw new NullPointerException("object");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectPartInfoGetObjectPart(getHandle(), object.getHandle(), rhValue));
		HNObject hObjectPart = rhValue.getValue();
		try {
			// As in the other lookups, the part's handle passes to the returned NObjectPart and is
			// released only if fromHandle throws.
			NObjectPart value = fromHandle(hObjectPart, NObjectPart.class);
			hObjectPart = null;
			return value;
		} finally {
			unref(hObjectPart);
		}
	}

	/**
	 * Returns the live collection field. No native call is made until the collection itself is
	 * used.
	 */
	public DeclaredConstantCollection getDeclaredConstants() {
		return declaredConstants;
	}

	public DeclaredMethodCollection getDeclaredMethods() {
		return declaredMethods;
	}

	public DeclaredPropertyCollection getDeclaredProperties() {
		return declaredProperties;
	}

	public DeclaredEventCollection getDeclaredEvents() {
		return declaredEvents;
	}

	/**
	 * Every native function returns an int status code that callers pass to NResult.check. Results
	 * come back through the by-reference arguments.
	 */
	private static native int NObjectPartInfoGetDeclaredConstant(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredConstantCount(HNObject handle, IntByReference rValue);

	private static native int NObjectPartInfoGetDeclaredConstants(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NObjectPartInfoGetDeclaredConstantWithNameN(HNObject handle, HNString hName, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredEvent(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredEventCount(HNObject handle, IntByReference rValue);

	private static native int NObjectPartInfoGetDeclaredEvents(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NObjectPartInfoGetDeclaredEventWithNameN(HNObject handle, HNString hName, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredMethod(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredMethodCount(HNObject handle, IntByReference rValue);

	private static native int NObjectPartInfoGetDeclaredMethods(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Unlike the single-result WithNameN lookups, this one returns a native array pointer and a
	 * count for all methods matching the name.
	 */
	private static native int NObjectPartInfoGetDeclaredMethodsWithNameN(HNObject handle, HNString hName, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NObjectPartInfoGetDeclaredMethodWithNameN(HNObject handle, HNString hName, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredProperties(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NObjectPartInfoGetDeclaredProperty(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetDeclaredPropertyCount(HNObject handle, IntByReference rValue);

	private static native int NObjectPartInfoGetDeclaredPropertyWithNameN(HNObject handle, HNString hName, HNObjectByReference rhValue);

	/**
	 * Takes the handle of this info and the handle of the target object, and returns the part's
	 * handle through rhValue.
	 */
	private static native int NObjectPartInfoGetObjectPart(HNObject handle, HNObject hObject, HNObjectByReference rhValue);

	private static native int NObjectPartInfoGetPropertyName(HNObject handle, HNStringByReference rhValue);

	private static native int NObjectPartInfoTypeOf(HNObjectByReference rhValue);

	/**
	 * Read-only view of the declared constants. Only the hooks for out-array, index and count call
	 * the library; the buffer-filling getAllNative, the change-event hooks and
	 * getObjectToCollection throw UnsupportedOperationException.
	 */
	public static final class DeclaredConstantCollection extends NObjectReadOnlyCollection<NConstantInfo> {

		DeclaredConstantCollection(NObjectPartInfo owner) {
			super(NConstantInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			// Returns false, so the collection is not marked as a cache.
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Returns true to go with getAllNative below, which throws. The whole-list fetch is
			// served by getAllOutNative, where the library allocates the array.
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NConstantInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NObjectPartInfoGetDeclaredConstants(handle, rarhValues, rValueCount);
		}

		/**
		 * The index is passed as-is; any bounds check happens in the native function, and its
		 * status code goes back to the base class.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NObjectPartInfoGetDeclaredConstant(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NObjectPartInfoGetDeclaredConstantCount(handle, rValue);
		}

		/**
		 * Declared members never raise change notifications here, so subscribing or unsubscribing
		 * throws.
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
	}

	/**
	 * Event counterpart of DeclaredConstantCollection. Its count, index and whole-array hooks call
	 * the declared-event native functions, and the other hooks throw the same way.
	 */
	public static final class DeclaredEventCollection extends NObjectReadOnlyCollection<NEventInfo> {

		DeclaredEventCollection(NObjectPartInfo owner) {
			super(NEventInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEventInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NObjectPartInfoGetDeclaredEvents(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NObjectPartInfoGetDeclaredEvent(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NObjectPartInfoGetDeclaredEventCount(handle, rValue);
		}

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

	}

	/**
	 * Method counterpart of DeclaredConstantCollection. It lists every declared method, while
	 * getDeclaredMethods(String) on the outer class returns only those matching a name.
	 */
	public static final class DeclaredMethodCollection extends NObjectReadOnlyCollection<NMethodInfo> {

		DeclaredMethodCollection(NObjectPartInfo owner) {
			super(NMethodInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMethodInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NObjectPartInfoGetDeclaredMethods(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NObjectPartInfoGetDeclaredMethod(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NObjectPartInfoGetDeclaredMethodCount(handle, rValue);
		}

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

	}

	/**
	 * Property counterpart of DeclaredConstantCollection. Its whole-array hook calls
	 * NObjectPartInfoGetDeclaredProperties, and its index and count hooks call the single-property
	 * functions.
	 */
	public static final class DeclaredPropertyCollection extends NObjectReadOnlyCollection<NPropertyInfo> {

		DeclaredPropertyCollection(NObjectPartInfo owner) {
			super(NPropertyInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPropertyInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NObjectPartInfoGetDeclaredProperties(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NObjectPartInfoGetDeclaredProperty(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Reports the size through rValue. The same status-code rule as the other native hooks
			// applies.
			return NObjectPartInfoGetDeclaredPropertyCount(handle, rValue);
		}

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

	}

}
