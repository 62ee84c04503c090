/*
 * Wraps a native constructed BER TLV, one whose value holds nested data objects. Each wrapper
 * builds one DataObjectCollection in its constructor. That collection carries out list operations
 * by calling ConstructedBerTlv natives on the owner's handle. Lookups by tag number go through the
 * same handle and wrap any child handle they return as a BERTLV. Loading the class binds the
 * natives and registers a factory with NTypeMap for this native type.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class ConstructedBERTLV extends BERTLV {

	/**
	 * Adapts NObjectCollection to the native child list, with each overridden hook forwarding to
	 * one native function. The hooks with no native counterpart here throw
	 * UnsupportedOperationException, so any base operation routed through them throws as well.
	 */
	public static final class DataObjectCollection extends NObjectCollection<BERTLV> {

		DataObjectCollection(ConstructedBERTLV owner) {
			super(BERTLV.class, owner);
		}

		/**
		 * Appends without an index argument; the native call reports the position where the child
		 * landed through rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return ConstructedBerTlvAddDataObjectEx2(handle, hValue, rIndex);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ConstructedBerTlvClearDataObjects(handle);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<BERTLV> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ConstructedBerTlvGetDataObjectCapacity(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return ConstructedBerTlvGetDataObjectEx(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ConstructedBerTlvGetDataObjectCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ConstructedBerTlvRemoveDataObjectAt(handle, index);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Positional add is routed to the native insert function, which is separate from the
		 * native set function behind setNative.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return ConstructedBerTlvInsertDataObject(handle, index, hValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ConstructedBerTlvSetDataObjectCapacity(handle, value);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return ConstructedBerTlvSetDataObject(handle, index, hValue);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Searches by tag number, not by object identity. The native function writes the position
		 * into rValue, and contains treats -1 as not found.
		 */
		public int indexOf(int value) {
			IntByReference rValue = new IntByReference();
			NResult.check(ConstructedBerTlvFindDataObjectIndex(owner.getHandle(), value, rValue));
			return rValue.getValue();
		}

		public boolean contains(int value) {
			return indexOf(value) != -1;
		}

		/**
		 * Wraps the child found by tag number as a BERTLV. If fromHandle throws, hBERTLV still
		 * holds the handle and the finally block passes it to unref.
		 */
		public BERTLV getByTag(int value) {
			HNObjectByReference rhBERTLV = new HNObjectByReference();
			NResult.check(ConstructedBerTlvFindDataObjectEx(owner.getHandle(), value, rhBERTLV));
			HNObject hBERTLV = rhBERTLV.getValue();
			try {
				BERTLV dataObject = NObject.fromHandle(hBERTLV, true, true, BERTLV.class);
				// Ownership of the handle has passed to the returned object
				hBERTLV = null;
				return dataObject;
			} finally {
				NObject.unref(hBERTLV);
			}
		}
	}

	/**
	 * Assigned once, in the constructor, and not reassigned anywhere in this class, so
	 * getDataObjects returns the same collection on every call.
	 */
	private DataObjectCollection dataObjects;

	public DataObjectCollection getDataObjects() {
		return dataObjects;
	}

	static {
		Native.register(ConstructedBERTLV.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return ConstructedBerTlvTypeOf(rhValue);
			}
		}, ConstructedBERTLV.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new ConstructedBERTLV(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ConstructedBerTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Outside this class, instances come only from the factory registered in the static block. The
	 * collection is built after super so that its owner already holds the handle.
	 */
	private ConstructedBERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		dataObjects = new DataObjectCollection(this);
	}

	private static native int ConstructedBerTlvAddDataObjectEx2(HNObject handle, HNObject hDataObject, IntByReference rIndex);
	private static native int ConstructedBerTlvClearDataObjects(HNObject handle);
	private static native int ConstructedBerTlvFindDataObjectEx(HNObject handle, int tagNumber, HNObjectByReference rhDataObject);
	private static native int ConstructedBerTlvFindDataObjectIndex(HNObject handle, int tagNumber, IntByReference rValue);
	private static native int ConstructedBerTlvGetDataObjectCapacity(HNObject handle, IntByReference rValue);
	/**
	 * Count is the number of children present and is read by sizeNative. Capacity is a separate
	 * value, read and set through the two capacity natives.
	 */
	private static native int ConstructedBerTlvGetDataObjectCount(HNObject handle, IntByReference rValue);
	private static native int ConstructedBerTlvGetDataObjectEx(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int ConstructedBerTlvInsertDataObject(HNObject handle, int index, HNObject hValue);
	private static native int ConstructedBerTlvRemoveDataObjectAt(HNObject handle, int index);
	private static native int ConstructedBerTlvSetDataObject(HNObject handle, int index, HNObject hValue);
	private static native int ConstructedBerTlvSetDataObjectCapacity(HNObject handle, int capacity);
	/**
	 * The native type query shared by the NTypeMap callback and nativeTypeOf.
	 */
	private static native int ConstructedBerTlvTypeOf(HNObjectByReference rhValue);
}
