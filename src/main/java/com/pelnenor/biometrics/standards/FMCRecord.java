/*
 * Wraps a native fingerprint minutiae record handle and exposes it through JNA direct-mapped
 * functions that the static initializer binds. A record can be created empty, parsed from an
 * NBuffer or ByteBuffer, converted from another FMCRecord, or converted from an NFRecord. It can
 * be turned back into an NFRecord or a BERTLV, sorted, and queried or updated. Every native call
 * returns an int result code, and NResult.check turns that code into an exception. Minutiae, cores
 * and deltas are exposed as per-instance collection objects that call the FMCRecord* functions on
 * the owner's handle. The four- and eight-neighbor collections are addressed by a minutia position
 * taken from the shared minutiae collection. Methods that return native objects wrap the returned
 * handle and release it in a finally block only when wrapping did not complete.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.standards.jna.BDIFFPMinutiaNeighborData;
import com.pelnenor.biometrics.standards.jna.FMRCoreData;
import com.pelnenor.biometrics.standards.jna.FMRDeltaData;
import com.pelnenor.biometrics.standards.jna.FMRMinutiaData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.smartcards.BERTLV;
import com.pelnenor.util.NStructureArrayCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * Extends NObject, which holds the native handle that every instance method passes to the native
 * layer through getHandle().
 */
public class FMCRecord extends NObject implements Cloneable {

	/**
	 * Default limits named for enroll and verify: minimum 16 and 12, and maximum 60 for both.
	 */
	public static final int DEFAULT_MIN_ENROLL_MC = 16;
	public static final int DEFAULT_MIN_VERIFY_MC = 12;
	public static final int DEFAULT_MAX_ENROLL_MC = 60;
	public static final int DEFAULT_MAX_VERIFY_MC = 60;

	public static final NVersion VERSION_ISO_20 = new NVersion(2, 0);
	public static final NVersion VERSION_ISO_30 = new NVersion(3, 0);
	/**
	 * Aliases the 3.0 constant, so code that uses VERSION_ISO_CURRENT follows whatever this line
	 * points to.
	 */
	public static final NVersion VERSION_ISO_CURRENT = VERSION_ISO_30;

	/**
	 * Flag values are plain int bits that callers OR together and pass to the create, toNFRecord
	 * and toBERTLV calls. This value is 3 << 8 = 0x300, so it sets bits 8 and 9, which is exactly
	 * the four-neighbor flag (1 << 8) OR the eight-neighbor flag (1 << 9).
	 */
	public static final int FLAG_SKIP_RIDGE_COUNTS = 3 << 8;
	public static final int FLAG_SKIP_FOUR_NEIGHBORS_RIDGE_COUNTS = 1 << 8;
	public static final int FLAG_SKIP_EIGHT_NEIGHBORS_RIDGE_COUNTS = 1 << 9;
	/**
	 * 3 << 10 = 0xC00 sets bits 10 and 11, which is the union of FLAG_SKIP_CORES and
	 * FLAG_SKIP_DELTAS.
	 */
	public static final int FLAG_SKIP_SINGULAR_POINTS = 3 << 10;
	public static final int FLAG_SKIP_CORES = 1 << 10;
	public static final int FLAG_SKIP_DELTAS = 1 << 11;
	public static final int FLAG_SKIP_IMPRESSION_TYPE = 1 << 12;
	public static final int FLAG_SKIP_VENDOR_DATA = 1 << 13;
	/**
	 * 31 << 8 = 0x1F00 covers bits 8 through 12, so it combines the ridge-count, core, delta and
	 * impression-type skips. The next mask, 63 << 8 = 0x3F00, adds bit 13, the vendor-data skip.
	 */
	public static final int FLAG_SKIP_STANDARD_EXTENDED_DATA = 31 << 8;
	public static final int FLAG_SKIP_ALL_EXTENDED_DATA = 63 << 8;
	/**
	 * Bits 25 and 26 sit outside the 8 to 13 skip range, so they combine freely with any of the
	 * skip masks.
	 */
	public static final int FLAG_USE_STANDARD_BIOMETRIC_DATA_OBJECTS = 1 << 26;
	public static final int FLAG_USE_BIOMETRIC_DATA_TEMPLATE = 1 << 25;

	/**
	 * Maps collection operations onto the FMCRecord*Delta native functions. Bulk reads come only
	 * from a native-allocated array (supportsGetAll is false and supportsGetAllOut is true).
	 * Appends go through addWithOutIndexNative, which reports the new index, while the plain
	 * addNative overload, range removal and change notifications throw
	 * UnsupportedOperationException.
	 */
	public static final class DeltaCollection extends NStructureCollection<FMRDelta, FMRDeltaData> {

		/**
		 * The owner record is passed to the base class. Each override forwards the handle it
		 * receives, unchanged, as the record argument of the native call.
		 */
		protected DeltaCollection(FMCRecord owner) {
			super(FMRDelta.class, FMRDeltaData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, FMRDeltaData value) {
			return FMCRecordGetDelta(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<FMRDelta, FMRDeltaData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FMCRecordGetDeltas(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, FMRDeltaData value) {
			return FMCRecordSetDelta(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, FMRDeltaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, FMRDeltaData value, IntByReference rIndex) {
			return FMCRecordAddDelta(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, FMRDeltaData value) {
			return FMCRecordInsertDelta(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FMCRecordClearDeltas(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FMCRecordGetDeltaCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FMCRecordSetDeltaCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FMCRecordGetDeltaCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FMCRecordRemoveDeltaAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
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
	 * Same wiring as the delta collection, but routed to the FMCRecord*Core native functions:
	 * out-array reads, appends that return an index, indexed insert, set, remove, clear and
	 * capacity. The same operations throw UnsupportedOperationException.
	 */
	public static final class CoreCollection extends NStructureCollection<FMRCore, FMRCoreData> {

		protected CoreCollection(FMCRecord owner) {
			super(FMRCore.class, FMRCoreData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, FMRCoreData value) {
			return FMCRecordGetCore(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<FMRCore, FMRCoreData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// As with deltas, the native layer allocates and returns the array and count through
			// the two out references.
			return FMCRecordGetCores(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, FMRCoreData value) {
			return FMCRecordSetCore(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, FMRCoreData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, FMRCoreData value, IntByReference rIndex) {
			// Appends the core and writes its new position into rIndex.
			return FMCRecordAddCore(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, FMRCoreData value) {
			return FMCRecordInsertCore(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FMCRecordClearCores(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FMCRecordGetCoreCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FMCRecordSetCoreCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FMCRecordGetCoreCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FMCRecordRemoveCoreAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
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
	 * Wiring for the FMCRecord*Minutia native functions. This instance is also handed to both
	 * neighbor collections, which use its positions as their baseIndex.
	 */
	public static final class MinutiaCollection extends NStructureCollection<FMRMinutia, FMRMinutiaData> {

		protected MinutiaCollection(FMCRecord owner) {
			super(FMRMinutia.class, FMRMinutiaData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, FMRMinutiaData value) {
			return FMCRecordGetMinutia(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<FMRMinutia, FMRMinutiaData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Returns every minutia in one native-allocated array, with its length in rValueCount.
			return FMCRecordGetMinutiae(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, FMRMinutiaData value) {
			return FMCRecordSetMinutia(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, FMRMinutiaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, FMRMinutiaData value, IntByReference rIndex) {
			return FMCRecordAddMinutia(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, FMRMinutiaData value) {
			// Inserts at index, shifting the later minutiae. The neighbor collections address
			// neighbors by minutia position, so this changes which baseIndex refers to which
			// minutia.
			return FMCRecordInsertMinutia(handle, index, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FMCRecordGetMinutiaCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FMCRecordGetMinutiaCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FMCRecordSetMinutiaCapacity(handle, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removing a minutia likewise shifts the positions that the neighbor collections use
			// as baseIndex.
			return FMCRecordRemoveMinutiaAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FMCRecordClearMinutiae(handle);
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
	 * A nested collection: for each minutia position (baseIndex) it exposes that minutia's
	 * four-neighbor entries. Entries can only be read or overwritten in place. Every add, clear,
	 * remove and capacity override throws UnsupportedOperationException, so the element count
	 * never changes through this class.
	 */
	public static final class MinutiaFourNeighborsCollection extends NStructureArrayCollection<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData, FMRMinutia> {

		protected MinutiaFourNeighborsCollection(FMCRecord owner, MinutiaCollection minutiaCollection) {
			super(BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class, owner, minutiaCollection);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value) {
			// Reads neighbor index of the minutia at baseIndex into the supplied struct.
			return FMCRecordGetMinutiaFourNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex, NStructureArray<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount) {
			// Returns all neighbor entries of one minutia as a native-allocated array plus count.
			return FMCRecordGetMinutiaFourNeighbors(handle, baseIndex, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value) {
			// The only write path: it replaces an existing neighbor slot, since adding or removing
			// neighbors is unsupported.
			return FMCRecordSetMinutiaFourNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, BDIFFPMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex, BDIFFPMinutiaNeighborData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle, int baseIndex) {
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
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			// Each minutia has a fixed set of four neighbors
			rValue.setValue(4);
			// Returning 0 reports success to the caller's result check. No native call is made, so
			// the count is 4 for every baseIndex, whatever the record holds.
			return 0;
		}

		@Override
		protected int getCapacityNative(HNObject handle, int baseIndex, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int baseIndex, int value) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Same structure as the four-neighbor collection, but routed to the eight-neighbor native
	 * functions. It is read and overwrite only, with a fixed size.
	 */
	public static final class MinutiaEightNeighborsCollection extends NStructureArrayCollection<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData, FMRMinutia> {

		protected MinutiaEightNeighborsCollection(FMCRecord owner, MinutiaCollection minutiaCollection) {
			super(BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class, owner, minutiaCollection);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value) {
			return FMCRecordGetMinutiaEightNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex, NStructureArray<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount) {
			// Fetches all eight-neighbor entries of the minutia at baseIndex as a native array and
			// count.
			return FMCRecordGetMinutiaEightNeighbors(handle, baseIndex, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value) {
			// Overwrites one eight-neighbor slot of the minutia at baseIndex.
			return FMCRecordSetMinutiaEightNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, BDIFFPMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex, BDIFFPMinutiaNeighborData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle, int baseIndex) {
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
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			// Each minutia has a fixed set of eight neighbors
			rValue.setValue(8);
			// A fixed success code with no native call: the count is 8 regardless of baseIndex.
			return 0;
		}

		@Override
		protected int getCapacityNative(HNObject handle, int baseIndex, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int baseIndex, int value) {
			throw new UnsupportedOperationException();
		}

	}

	static {
		// JNA direct mapping binds every static native method declared in this class to the
		// same-named export of the library NBiometrics.NATIVE_LIBRARY. It runs first in the static
		// initializer so the binding exists before the type registration below or any create call
		// uses a native method.
		Native.register(FMCRecord.class, NBiometrics.NATIVE_LIBRARY);

		// Registers this class with NTypeMap, together with a callback that queries the native
		// type through FMCRecordTypeOf, a factory that wraps an existing handle, and the listed
		// related classes.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FMCRecordTypeOf(rhValue);
			}

		}, FMCRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, unlike the public constructors, which pass true
				// for the handles that create just produced.
				return new FMCRecord(handle, false);
			}
		}, BDIFTypes.class,
		FMRMinutia.class,
		FMRCore.class,
		FMRDelta.class,
		NFRecord.class
		);
	}

	/**
	 * Fetches the native type handle and wraps it as an NType. Once fromHandle succeeds the local
	 * is set to null, so the finally block passes null to unref. If fromHandle throws, the
	 * still-set handle is unreferenced instead.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCRecordTypeOf(rhValue));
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
	 * Same ownership pattern as nativeTypeOf, but it queries the type of the minutia format
	 * through FmcrMinutiaFormatTypeOf.
	 */
	public static NType fmcrMinutiaFormatNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcrMinutiaFormatTypeOf(rhValue));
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
	 * Converts each enum and the version to native values through getValue; the version becomes a
	 * short, matching the native signature. A null standard, version or minutiaFormat causes a
	 * NullPointerException from that getValue call before any native work happens.
	 */
	private static HNObject create(BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCRecordCreate(standard.getValue(), version.getValue(), minutiaFormat.getValue(), flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Parses a record from an NBuffer handle. The native reader also reports a consumed size in
	 * rSize, which this overload never reads, unlike the ByteBuffer overload.
	 */
	private static HNObject create(NBuffer buffer, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(FMCRecordCreateFromMemoryN(buffer.getHandle(), standard.getValue(), version.getValue(), minutiaFormat.getValue(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Passes buffer.remaining() as the available length. For example, with position 10 and limit
	 * 210 the native reader sees 200 bytes starting at the buffer's current position.
	 */
	private static HNObject create(ByteBuffer buffer, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(FMCRecordCreateFromMemory(buffer, new NativeSize(buffer.remaining()), standard.getValue(), version.getValue(), minutiaFormat.getValue(), flags, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advance past the bytes consumed by the native reader
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Builds a new native record from srcRecord's handle in the requested standard, version and
	 * minutia format. The source record itself is not modified by this code.
	 */
	private static HNObject create(FMCRecord srcRecord, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		if (srcRecord == null) throw new NullPointerException("srcRecord");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCRecordCreateFromFMCRecord(srcRecord.getHandle(), standard.getValue(), version.getValue(), minutiaFormat.getValue(), flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * The order EnumSet is folded into one int through NTypes.getValue before it reaches
	 * FMCRecordCreateFromNFRecord.
	 */
	private static HNObject create(NFRecord nfRecord, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, EnumSet<FMCRMinutiaOrder> order, int flags) {
		if (nfRecord == null) throw new NullPointerException("nfRecord");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCRecordCreateFromNFRecord(nfRecord.getHandle(), standard.getValue(), version.getValue(), minutiaFormat.getValue(), NTypes.getValue(order), flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Used only by the registered factory to wrap a handle that already exists, with the claim
	 * choice left to the caller.
	 */
	private FMCRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates an empty record with flags 0. This constructor and all the other public ones pass
	 * true for claimHandle, because each create call returns a new handle.
	 */
	public FMCRecord(BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat) {
		super(create(standard, version, minutiaFormat, 0), true);
	}

	public FMCRecord(BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		super(create(standard, version, minutiaFormat, flags), true);
	}

	public FMCRecord(NBuffer buffer, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat) {
		// A null NBuffer falls back to an empty record instead of throwing, so the null check in
		// create(NBuffer, ...) is never reached from this constructor or the next.
		super(buffer == null ? create(standard, version, minutiaFormat, 0) : create(buffer, standard, version, minutiaFormat, 0), true);
	}

	public FMCRecord(NBuffer buffer, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		super(buffer == null ? create(standard, version, minutiaFormat, flags) : create(buffer, standard, version, minutiaFormat, flags), true);
	}

	public FMCRecord(ByteBuffer buffer, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat) {
		// Unlike the NBuffer constructors, a null ByteBuffer is not redirected: it throws
		// NullPointerException("buffer"). On success the buffer's position is left just past the
		// parsed record.
		super(create(buffer, standard, version, minutiaFormat, 0), true);
	}

	public FMCRecord(ByteBuffer buffer, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		super(create(buffer, standard, version, minutiaFormat, flags), true);
	}

	public FMCRecord(FMCRecord srcRecord, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat) {
		super(create(srcRecord, standard, version, minutiaFormat, 0), true);
	}

	public FMCRecord(FMCRecord srcRecord, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, int flags) {
		super(create(srcRecord, standard, version, minutiaFormat, flags), true);
	}

	public FMCRecord(NFRecord nfRecord, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, EnumSet<FMCRMinutiaOrder> order) {
		// Converts an NFRecord using flags 0. The order set decides how the minutiae are arranged
		// in the new record.
		super(create(nfRecord, standard, version, minutiaFormat, order, 0), true);
	}

	public FMCRecord(NFRecord nfRecord, BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat, EnumSet<FMCRMinutiaOrder> order, int flags) {
		super(create(nfRecord, standard, version, minutiaFormat, order, flags), true);
	}

	public NFRecord toNFRecord() {
		// Shorthand for toNFRecord(0).
		return toNFRecord(0);
	}

	public NFRecord toNFRecord(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call returns a new NFRecord handle. It is wrapped with the two-argument
		// fromHandle and released in finally only if wrapping throws.
		NResult.check(FMCRecordToNFRecord(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFRecord value = fromHandle(hValue, NFRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public BERTLV toBERTLV(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Encodes the record as a BERTLV object using the given flags, for example
		// FLAG_USE_BIOMETRIC_DATA_TEMPLATE, with the same wrap-or-release pattern.
		NResult.check(FMCRecordToBerTlv(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			BERTLV value = fromHandle(hValue, BERTLV.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void sortMinutiae(EnumSet<FMCRMinutiaOrder> order) {
		// Sorts in place on the native side. Any positions that were read earlier from the
		// minutiae or neighbor collections may refer to different minutiae afterwards.
		NResult.check(FMCRecordSortMinutiae(getHandle(), NTypes.getValue(order)));
	}

	public BDIFStandard getStandard() {
		IntByReference rValue = new IntByReference();
		NResult.check(FMCRecordGetStandard(getHandle(), rValue));
		// Maps the raw int back to an enum through BDIFStandard.get, the reverse of the getValue
		// call used at creation.
		return BDIFStandard.get(rValue.getValue());
	}

	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		// The version comes back as a short, the same width that version.getValue() passes into
		// create, and is rebuilt with NVersion(short).
		NResult.check(FMCRecordGetVersion(getHandle(), rValue));
		return new NVersion(rValue.getValue());
	}

	public FMCRMinutiaFormat getMinutiaFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(FMCRecordGetMinutiaFormat(getHandle(), rValue));
		return FMCRMinutiaFormat.get(rValue.getValue());
	}

	public BDIFFPImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(FMCRecordGetImpressionType(getHandle(), rValue));
		return BDIFFPImpressionType.get(rValue.getValue());
	}

	public void setImpressionType(BDIFFPImpressionType value) {
		// A null value throws NullPointerException from getValue before the native call.
		NResult.check(FMCRecordSetImpressionType(getHandle(), value.getValue()));
	}

	public BERTLV getVendorData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The vendor data arrives as a new native handle and is wrapped as BERTLV. The finally
		// block unreferences it only if fromHandle threw.
		NResult.check(FMCRecordGetVendorData(getHandle(), rhValue));
		HNObject hDataObject = rhValue.getValue();
		try {
			BERTLV dataObject = fromHandle(hDataObject, BERTLV.class);
			hDataObject = null;
			return dataObject;
		} finally {
			unref(hDataObject);
		}
	}

	public void setVendorData(BERTLV value) {
		// A null value throws NullPointerException at value.getHandle().
		NResult.check(FMCRecordSetVendorData(getHandle(), value.getHandle()));
	}

	public boolean isValidateMinutiaeUniqueness() {
		BooleanByReference rValue = new BooleanByReference();
		// Runs the native uniqueness validation on every call and returns its boolean result, so
		// the result is not cached between calls.
		NResult.check(FMCRecordValidateMinutiaeUniqueness(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setMinutiaeBuffer(NBuffer buffer) {
		// The explicit check gives a NullPointerException named "buffer" instead of one raised
		// inside getHandle.
		if (buffer == null) throw new NullPointerException("buffer");
		NResult.check(FMCRecordSetMinutiaeBuffer(getHandle(), buffer.getHandle()));
	}

	public NBuffer getMinutiaeBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCRecordGetMinutiaeBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Uses the same two true flags as the type lookups, and follows the same
			// release-on-failure pattern.
			NBuffer value = fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private MinutiaCollection minutiae = new MinutiaCollection(this);

	public MinutiaCollection getMinutiae() {
		return minutiae;
	}

	/**
	 * Shares the minutiae collection so that a baseIndex here means a position in getMinutiae().
	 */
	private MinutiaFourNeighborsCollection minutiaeFourNeighbors = new MinutiaFourNeighborsCollection(this, minutiae);

	public MinutiaFourNeighborsCollection getMinutiaeFourNeighbors() {
		return minutiaeFourNeighbors;
	}

	private MinutiaEightNeighborsCollection minutiaeEightNeighbors = new MinutiaEightNeighborsCollection(this, minutiae);

	public MinutiaEightNeighborsCollection getMinutiaeEightNeighbors() {
		return minutiaeEightNeighbors;
	}

	/**
	 * The core and delta collections do not depend on other fields, so their order relative to the
	 * others does not matter.
	 */
	private CoreCollection cores = new CoreCollection(this);

	public CoreCollection getCores() {
		return cores;
	}

	private DeltaCollection deltas = new DeltaCollection(this);

	public DeltaCollection getDeltas() {
		return deltas;
	}

	/**
	 * Every declaration below is bound by name through Native.register. Each returns a result code
	 * for NResult.check, and each parameter whose type ends in ByReference receives output from
	 * the native side.
	 */
	private static native int FMCRecordAddCore(HNObject handle, FMRCoreData value, IntByReference rIndex);
	private static native int FMCRecordAddDelta(HNObject handle, FMRDeltaData value, IntByReference rIndex);
	private static native int FMCRecordAddMinutia(HNObject handle, FMRMinutiaData value, IntByReference rIndex);
	private static native int FMCRecordClearCores(HNObject handle);
	private static native int FMCRecordClearDeltas(HNObject handle);
	private static native int FMCRecordClearMinutiae(HNObject handle);
	/**
	 * The version is passed as a short, matching NVersion.getValue() in the create helpers.
	 */
	private static native int FMCRecordCreate(int standard, short version, int minutiaFormat, int flags, HNObjectByReference rhValue);
	private static native int FMCRecordCreateFromFMCRecord(HNObject srcRecord, int standard, short version, int minutiaFormat, int flags, HNObjectByReference rhValue);
	/**
	 * size is the number of readable bytes, and rSize returns how many bytes were consumed; the
	 * ByteBuffer create helper uses that count to advance the buffer position.
	 */
	private static native int FMCRecordCreateFromMemory(ByteBuffer buffer, NativeSize size, int standard, short version, int minutiaFormat, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int FMCRecordCreateFromMemoryN(HNObject buffer, int standard, short version, int minutiaFormat, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int FMCRecordCreateFromNFRecord(HNObject nfRecord, int standard, short version, int minutiaFormat, int order, int flags, HNObjectByReference rhValue);
	private static native int FMCRecordGetCore(HNObject handle, int index, FMRCoreData value);
	private static native int FMCRecordGetCoreCapacity(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetCoreCount(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetCores(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int FMCRecordGetDelta(HNObject handle, int index, FMRDeltaData value);
	private static native int FMCRecordGetDeltaCapacity(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetDeltaCount(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetDeltas(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int FMCRecordGetImpressionType(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetMinutia(HNObject handle, int index, FMRMinutiaData value);
	private static native int FMCRecordGetMinutiaCapacity(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetMinutiaCount(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetMinutiaEightNeighbor(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value);
	private static native int FMCRecordGetMinutiaEightNeighbors(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);
	private static native int FMCRecordGetMinutiaFormat(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetMinutiaFourNeighbor(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value);
	private static native int FMCRecordGetMinutiaFourNeighbors(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);
	private static native int FMCRecordGetMinutiae(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int FMCRecordGetMinutiaeBuffer(HNObject handle, HNObjectByReference rhValue);
	private static native int FMCRecordGetStandard(HNObject handle, IntByReference rValue);
	private static native int FMCRecordGetVendorData(HNObject handle, HNObjectByReference rhValue);
	private static native int FMCRecordGetVersion(HNObject handle, ShortByReference rValue);
	private static native int FMCRecordInsertCore(HNObject handle, int index, FMRCoreData value);
	private static native int FMCRecordInsertDelta(HNObject handle, int index, FMRDeltaData value);
	private static native int FMCRecordInsertMinutia(HNObject handle, int index, FMRMinutiaData value);
	private static native int FMCRecordRemoveCoreAt(HNObject handle, int index);
	private static native int FMCRecordRemoveDeltaAt(HNObject handle, int index);
	private static native int FMCRecordRemoveMinutiaAt(HNObject handle, int index);
	private static native int FMCRecordSetCore(HNObject handle, int index, FMRCoreData value);
	private static native int FMCRecordSetCoreCapacity(HNObject handle, int value);
	private static native int FMCRecordSetDelta(HNObject handle, int index, FMRDeltaData value);
	private static native int FMCRecordSetDeltaCapacity(HNObject handle, int value);
	private static native int FMCRecordSetImpressionType(HNObject handle, int value);
	private static native int FMCRecordSetMinutia(HNObject handle, int index, FMRMinutiaData value);
	private static native int FMCRecordSetMinutiaCapacity(HNObject handle, int value);
	private static native int FMCRecordSetMinutiaEightNeighbor(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value);
	private static native int FMCRecordSetMinutiaFourNeighbor(HNObject handle, int baseIndex, int index, BDIFFPMinutiaNeighborData value);
	private static native int FMCRecordSetMinutiaeBuffer(HNObject handle, HNObject buffer);
	private static native int FMCRecordSetVendorData(HNObject handle, HNObject value);
	private static native int FMCRecordSortMinutiae(HNObject handle, int order);
	private static native int FMCRecordToBerTlv(HNObject handle, int flags, HNObjectByReference rhValue);
	private static native int FMCRecordToNFRecord(HNObject handle, int flags, HNObjectByReference rhValue);
	/**
	 * Takes no record handle because it reports the native type itself. It is used by both
	 * nativeTypeOf and the NTypeMap registration.
	 */
	private static native int FMCRecordTypeOf(HNObjectByReference rhValue);
	private static native int FMCRecordValidateMinutiaeUniqueness(HNObject handle, BooleanByReference rValue);
	private static native int FmcrMinutiaFormatTypeOf(HNObjectByReference rhValue);

}
