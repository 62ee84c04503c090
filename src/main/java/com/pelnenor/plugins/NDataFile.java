/*
 * Wraps a native data file, exposing its file name and its records as a read-only collection. The
 * static block binds the native declarations to the core library and registers a factory with
 * NTypeMap that wraps existing handles. Each NDataFile builds its RecordCollection once in the
 * constructor, and that collection reads the count, single records and bulk arrays through the
 * native calls declared at the end.
 */
package com.pelnenor.plugins;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NDataFile extends NObject {

	/**
	 * Provides factories for creating {@link NDataFile} from the native object handle.
	 */
	static {
		Native.register(NDataFile.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDataFileTypeOf(rhValue);
			}
		}, NDataFile.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDataFile(handle, false);
			}
		}, NDataRecord.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDataFileTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after wrapping hands the reference to the NType, so the finally
			// unref only releases it when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NDataFile(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		// The collection is created once per wrapper and getRecords returns that same instance, so
		// every caller shares it.
		records = new RecordCollection(this);
	}

	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NDataFileGetFileName(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// Freeing in finally releases the native string even if conversion to a Java string
			// throws.
			NTypes.free(rhValue.getValue());
		}
	}

	private RecordCollection records;

	public RecordCollection getRecords() {
		return records;
	}

	public static final class RecordCollection extends NObjectReadOnlyCollection<NDataRecord> {

		protected RecordCollection(NDataFile owner) {
			super(NDataRecord.class, owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDataFileGetRecordCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference hValue) {
			return NDataFileGetRecord(handle, index, hValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NDataRecord> values, int valuesLength) {
			// Bulk copy into a caller array is not supported; supportsGetAllOut returning true
			// points the base collection at getAllOutNative instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NDataFileGetRecords(handle, rarhValues, rValueCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notification is not available for records, so registering or removing a
			// listener throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public ObjectToCollection() {
			}

			@Override
			public Object transform(NObject target) {
				// Maps an owner back to its records collection; a target that is not an NDataFile
				// fails the cast with ClassCastException.
				return ((NDataFile) target).getRecords();
			}
		}
	}

	private static native int NDataFileGetFileName(HNObject handle, HNStringByReference rhValue);

	private static native int NDataFileGetRecord(HNObject handle, int index, HNObjectByReference hValue);

	private static native int NDataFileGetRecordCount(HNObject handle, IntByReference rValue);

	private static native int NDataFileGetRecords(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NDataFileTypeOf(HNObjectByReference rhValue);
}
