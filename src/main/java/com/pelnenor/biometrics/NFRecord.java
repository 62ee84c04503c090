/*
 * Wraps a native finger record handle and exposes the image size, the image resolution and five
 * feature lists through private native functions that JNA binds at class load. The static block
 * binds those functions, then registers the record type with NTypeMap: a type-of callback, a
 * factory that wraps handles without claiming them, and the related feature, enum and structure
 * classes. Each record builds one view object per feature list. The views derive from
 * NStructureCollection or NStructureArrayCollection and override hooks that pass the handle on to
 * the matching native get, count and set calls. Every other change throws
 * UnsupportedOperationException. The size and resolution getters each make one native call that
 * fills a 16-bit out value, and they read it as unsigned.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFCoreData;
import com.pelnenor.biometrics.jna.NFDeltaData;
import com.pelnenor.biometrics.jna.NFDoubleCoreData;
import com.pelnenor.biometrics.jna.NFMinutiaData;
import com.pelnenor.biometrics.jna.NFMinutiaNeighborData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureArrayCollection;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Friction ridge (finger) record: the features extracted from one finger image (minutiae with
 * their neighbors, cores, deltas, double cores) and the size and resolution of that image.
 * Instances come from native handles (a finger's attributes, a standard record converted to it).
 */
public final class NFRecord extends NObject {

	static {
		// JNA binds every private static native method declared in this class, including those the
		// nested collections call. This has to happen before NTypeMap.add, because the registered
		// callback calls NFRecordTypeOf.
		Native.register(NFRecord.class, NBiometrics.NATIVE_LIBRARY);
		// The classes listed after the factory go to NTypeMap.add in the same call as this record
		// type. They are the element, structure-wrapper and enum types that the record's features
		// and attributes use.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFRecordTypeOf(rhValue);
			}
		}, NFRecord.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers made from the type map do not claim the handle.
				return new NFRecord(handle, false);
			}
		}, NFMinutia.class, NFMinutiaNeighbor.class, NFCore.class, NFDelta.class, NFDoubleCore.class,
		NFImpressionType.class, NFPosition.class, NFPatternClass.class);
	}

	/**
	 * Asks the native side for the handle of the record's type description and wraps it as an
	 * NType. If NResult.check rejects the result code, the method leaves before any handle has
	 * been read, so there is nothing to release.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			unref(hValue);
		}
	}

	/**
	 * Minutiae of the record. Reading by index, bulk reading and replacing an item go to the native record; the
	 * other changes are not offered and throw UnsupportedOperationException.
	 */
	public static final class MinutiaCollection extends NStructureCollection<NFMinutia, NFMinutiaData> {

		/**
		 * Hands the base class the item class NFMinutia, the native structure class NFMinutiaData
		 * and the owning record. All the hooks below receive a native handle as a parameter.
		 */
		protected MinutiaCollection(NFRecord owner) {
			super(NFMinutia.class, NFMinutiaData.class, owner);
		}

		/**
		 * No object-to-collection transform is offered. Any base-class path that asks for one
		 * fails with UnsupportedOperationException.
		 */
		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Bulk reading goes through getAllOutNative, where the native side returns both the array
		 * and its count. The caller-sized getAllNative path is switched off, which is why that
		 * hook throws.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Fills value with the minutia at index. Range checking of index, and the error code for a
		 * bad index, come from the native call and surface through the returned code.
		 */
		@Override
		protected int getNative(HNObject handle, int index, NFMinutiaData value) {
			return NFRecordGetMinutia(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NFMinutia, NFMinutiaData> values, int count) {
			throw new UnsupportedOperationException();
		}

		/**
		 * NFRecordGetMinutiae writes a pointer to the minutia array into rarValues and the number
		 * of entries into rCount.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rCount) {
			return NFRecordGetMinutiae(handle, rarValues, rCount);
		}

		/**
		 * Replaces the minutia at index in place. No hook adds or removes items, so the count
		 * never changes through this collection.
		 */
		@Override
		protected int setNative(HNObject handle, int index, NFMinutiaData value) {
			return NFRecordSetMinutia(handle, index, value);
		}

		/**
		 * Adding, inserting, removing, clearing and capacity access all throw. This collection can
		 * only be read, counted and updated item by item.
		 */
		@Override
		protected int addNative(HNObject handle, NFMinutiaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NFMinutiaData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NFMinutiaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The count comes from the native record on every call, so it reflects whatever the native
		 * side currently holds.
		 */
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetMinutiaCount(handle, rValue);
		}

		/**
		 * Change notifications cannot be subscribed to. Both registration hooks throw.
		 */
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Each native function returns a result code, and the base class is left to check it. pValue,
	 * rarValues and rValueCount are out parameters that the native side fills.
	 */
	private static native int NFRecordGetMinutia(HNObject hRecord, int index, NFMinutiaData pValue);

	private static native int NFRecordGetMinutiae(HNObject hRecord, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NFRecordGetMinutiaCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordSetMinutia(HNObject hRecord, int index, NFMinutiaData value);

	/**
	 * Cores of the record. Reading by index, bulk reading and replacing an item go to the native record; the
	 * other changes are not offered and throw UnsupportedOperationException.
	 */
	public static final class CoreCollection extends NStructureCollection<NFCore, NFCoreData> {

		/**
		 * Follows the same hook layout as MinutiaCollection, with NFCore items and NFCoreData
		 * structures.
		 */
		protected CoreCollection(NFRecord owner) {
			super(NFCore.class, NFCoreData.class, owner);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * As for minutiae, bulk reads take the native-allocated out-array path.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, NFCoreData value) {
			return NFRecordGetCore(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NFCore, NFCoreData> values, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rCount) {
			return NFRecordGetCores(handle, rarValues, rCount);
		}

		/**
		 * Replaces the core at index. Adding and removing cores are not available, so the number
		 * of cores stays as the native record set it.
		 */
		@Override
		protected int setNative(HNObject handle, int index, NFCoreData value) {
			return NFRecordSetCore(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NFCoreData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NFCoreData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NFCoreData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Counts cores on the native record for each call.
		 */
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetCoreCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}
	}

	private static native int NFRecordGetCore(HNObject hRecord, int index, NFCoreData pValue);

	private static native int NFRecordGetCores(HNObject hRecord, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NFRecordGetCoreCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordSetCore(HNObject hRecord, int index, NFCoreData value);

	/**
	 * Deltas of the record. Reading by index, bulk reading and replacing an item go to the native record; the
	 * other changes are not offered and throw UnsupportedOperationException.
	 */
	public static final class DeltaCollection extends NStructureCollection<NFDelta, NFDeltaData> {

		/**
		 * Follows the same layout as MinutiaCollection, with NFDelta items and NFDeltaData
		 * structures.
		 */
		protected DeltaCollection(NFRecord owner) {
			super(NFDelta.class, NFDeltaData.class, owner);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, NFDeltaData value) {
			return NFRecordGetDelta(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NFDelta, NFDeltaData> values, int count) {
			throw new UnsupportedOperationException();
		}

		/**
		 * NFRecordGetDeltas returns the delta array and its count through the two out parameters.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rCount) {
			return NFRecordGetDeltas(handle, rarValues, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NFDeltaData value) {
			return NFRecordSetDelta(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NFDeltaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NFDeltaData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NFDeltaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Counts deltas on the native record for each call.
		 */
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetDeltaCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}
	}

	private static native int NFRecordGetDelta(HNObject hRecord, int index, NFDeltaData pValue);

	private static native int NFRecordGetDeltas(HNObject hRecord, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NFRecordGetDeltaCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordSetDelta(HNObject hRecord, int index, NFDeltaData value);

	/**
	 * Double cores of the record. Reading by index, bulk reading and replacing an item go to the native record; the
	 * other changes are not offered and throw UnsupportedOperationException.
	 */
	public static final class DoubleCoreCollection extends NStructureCollection<NFDoubleCore, NFDoubleCoreData> {

		/**
		 * Follows the same layout as MinutiaCollection, with NFDoubleCore items and
		 * NFDoubleCoreData structures.
		 */
		protected DoubleCoreCollection(NFRecord owner) {
			super(NFDoubleCore.class, NFDoubleCoreData.class, owner);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, NFDoubleCoreData value) {
			return NFRecordGetDoubleCore(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NFDoubleCore, NFDoubleCoreData> values, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rCount) {
			return NFRecordGetDoubleCores(handle, rarValues, rCount);
		}

		/**
		 * Replaces the double core at index. The other mutating hooks below throw.
		 */
		@Override
		protected int setNative(HNObject handle, int index, NFDoubleCoreData value) {
			return NFRecordSetDoubleCore(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NFDoubleCoreData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NFDoubleCoreData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, NFDoubleCoreData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Counts double cores on the native record for each call.
		 */
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetDoubleCoreCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}
	}

	private static native int NFRecordGetDoubleCore(HNObject hRecord, int index, NFDoubleCoreData pValue);

	private static native int NFRecordGetDoubleCores(HNObject hRecord, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NFRecordGetDoubleCoreCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordSetDoubleCore(HNObject hRecord, int index, NFDoubleCoreData value);

	/**
	 * Neighbors of each minutia: entry i is the array of neighbors of minutia i, so its size follows
	 * the minutia collection. Reading and replacing a neighbor go to the native record; the other
	 * changes are not offered and throw UnsupportedOperationException.
	 */
	public static final class MinutiaNeighborsCollection extends NStructureArrayCollection<NFMinutiaNeighbor, NFMinutiaNeighborData, NFMinutia> {

		/**
		 * The minutia collection passed here is the base collection. Its indexes are the baseIndex
		 * values that every hook below receives, one entry per minutia.
		 */
		protected MinutiaNeighborsCollection(NFRecord owner, MinutiaCollection minutiae) {
			super(NFMinutiaNeighbor.class, NFMinutiaNeighborData.class, owner, minutiae);
		}

		/**
		 * Bulk reads of one minutia's neighbors also use the out-array path.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * baseIndex is the minutia and index is the neighbor within it. For example, the second
		 * neighbor of minutia 3 is read with baseIndex 3 and index 1, which the native call
		 * receives as minutiaIndex 3 and index 1.
		 */
		@Override
		protected int getNative(HNObject handle, int baseIndex, int index, NFMinutiaNeighborData value) {
			return NFRecordGetMinutiaNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex, NStructureArray<NFMinutiaNeighbor, NFMinutiaNeighborData> values, int count) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the whole neighbor array of minutia baseIndex, together with its length.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rCount) {
			return NFRecordGetMinutiaNeighbors(handle, baseIndex, rarValues, rCount);
		}

		/**
		 * Replaces one neighbor of one minutia. The number of neighbors per minutia cannot change
		 * here, because adding and removing throw.
		 */
		@Override
		protected int setNative(HNObject handle, int baseIndex, int index, NFMinutiaNeighborData value) {
			return NFRecordSetMinutiaNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, NFMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex, NFMinutiaNeighborData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index, NFMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int baseIndex, int index) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int baseIndex, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle, int baseIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, int baseIndex, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int baseIndex, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Each minutia has its own neighbor count, read from the native record for the given
		 * baseIndex.
		 */
		@Override
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			return NFRecordGetMinutiaNeighborCount(handle, baseIndex, rValue);
		}
	}

	/**
	 * The minutiaIndex parameter of these functions is the baseIndex passed in by
	 * MinutiaNeighborsCollection.
	 */
	private static native int NFRecordGetMinutiaNeighbor(HNObject hRecord, int minutiaIndex, int index, NFMinutiaNeighborData pValue);

	private static native int NFRecordGetMinutiaNeighbors(HNObject hRecord, int minutiaIndex, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NFRecordGetMinutiaNeighborCount(HNObject hRecord, int minutiaIndex, IntByReference rValue);

	private static native int NFRecordSetMinutiaNeighbor(HNObject hRecord, int minutiaIndex, int index, NFMinutiaNeighborData value);

	/**
	 * The five views are final and built only in the constructor. The getters therefore hand out
	 * the same instances for the life of the wrapper.
	 */
	private final MinutiaCollection minutiae;
	private final MinutiaNeighborsCollection minutiaeNeighbors;
	private final CoreCollection cores;
	private final DeltaCollection deltas;
	private final DoubleCoreCollection doubleCores;

	/**
	 * claimHandle goes straight to NObject. The type-map factory always passes false, and this
	 * class has no other constructor caller.
	 */
	private NFRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		// Each wrapper gets exactly one instance of each collection, all bound to this record.
		minutiae = new MinutiaCollection(this);
		// minutiae is assigned on the line before, because the neighbor collection needs it as its
		// base collection, and a null there would leave the neighbors without a minutia index
		// space.
		minutiaeNeighbors = new MinutiaNeighborsCollection(this, minutiae);
		cores = new CoreCollection(this);
		deltas = new DeltaCollection(this);
		doubleCores = new DoubleCoreCollection(this);
	}

	/**
	 * Width of the image the record was extracted from, in pixels.
	 */
	public int getWidth() {
		// JNA writes the native 16-bit width into a Java short, which is signed. Any width above
		// 32767 therefore reads back as negative until it is masked.
		ShortByReference rValue = new ShortByReference();
		// NResult.check runs before the out value is read, so a failing call never returns a stale
		// zero. The mask then restores the unsigned value: native 40000 reads as -25536, and
		// -25536 & 0xFFFF gives 40000.
		NResult.check(NFRecordGetWidth(getHandle(), rValue));
		// The native value is unsigned 16-bit.
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Height of the image the record was extracted from, in pixels.
	 */
	public int getHeight() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(NFRecordGetHeight(getHandle(), rValue));
		// The same unsigned read as getWidth, so heights range from 0 to 65535.
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Horizontal resolution of that image, in pixels per inch.
	 */
	public int getHorzResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(NFRecordGetHorzResolution(getHandle(), rValue));
		// The resolution is read the same way. A stored 500 comes back as 500, and values above
		// 32767 are kept positive by the mask.
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Vertical resolution of that image, in pixels per inch.
	 */
	public int getVertResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(NFRecordGetVertResolution(getHandle(), rValue));
		// The same masking applies to the vertical resolution, so the horizontal and vertical
		// values can be compared directly.
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Returns the live view bound to this record, not a copy. Reads through it reach the native
	 * record each time.
	 */
	public MinutiaCollection getMinutiae() {
		return minutiae;
	}

	/**
	 * The entry for minutia i holds that minutia's neighbors. The number of entries follows the
	 * minutia collection, because it is the base collection.
	 */
	public MinutiaNeighborsCollection getMinutiaeNeighbors() {
		return minutiaeNeighbors;
	}

	/**
	 * Returns the live core view, which can only be read and updated item by item.
	 */
	public CoreCollection getCores() {
		return cores;
	}

	public DeltaCollection getDeltas() {
		return deltas;
	}

	public DoubleCoreCollection getDoubleCores() {
		return doubleCores;
	}

	/**
	 * These four functions each fill a 16-bit out value and return a result code, which the
	 * getters above check.
	 */
	private static native int NFRecordGetHeight(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetHorzResolution(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetVertResolution(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetWidth(HNObject hRecord, ShortByReference rValue);

	/**
	 * Used both by the registered type-of callback and by nativeTypeOf, so both paths get the same
	 * native type.
	 */
	private static native int NFRecordTypeOf(HNObjectByReference rhValue);

}
