package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.NativeSizeArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * NSTemplate represents a biometric template containing a collection of records.
 */
public final class NSTemplate extends NObject implements Cloneable {

	/**
	 * MAX_RECORD_COUNT caps the record count of one template at 255.
	 */
	public static final int MAX_RECORD_COUNT = 255;
	public static final int PROCESS_FIRST_RECORD_ONLY = 0x100;

	// ==========================================================
	//                class RecordCollection
	// ==========================================================

	public static final class RecordCollection extends NObjectCollection<NSRecord> {

		/**
		 * The collection works through the owner's native handle, so it has to be created with the
		 * template whose records it exposes.
		 */
		RecordCollection(NSTemplate owner) {
			super(NSRecord.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSTemplateClearRecords(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NSTemplateGetRecordEx(handle, index, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSTemplateGetRecordCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSTemplateSetRecordCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSTemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSTemplateRemoveRecordAt(handle, index);
		}

		/**
		 * Range removal, bulk reads, removal by value and change notifications have no native
		 * counterpart here, and calling them throws UnsupportedOperationException.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSRecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject hCollection, PointerByReference rarrValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject value) {
			return NSTemplateSetRecord(handle, index, value);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject value, IntByReference rIndex) {
			return NSTemplateAddRecordEx(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject value) {
			return NSTemplateInsertRecord(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject value, IntByReference rIndex) {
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

	static {
		// Native methods must be bound before any of them run. The type map then lets native
		// handles of this type be wrapped as NSTemplate, with NTemplate and NSRecord listed as
		// related types.
		Native.register(NSTemplate.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSTemplateTypeOf(rhValue);
			}
		}, NSTemplate.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers made from an existing handle pass owner false, so they do not take
				// ownership of that handle.
				return new NSTemplate(handle, false);
			}
		}, NTemplate.class, NSRecord.class);
	}

	/**
	 * Returns type of the unmanaged object unwrapper associated with this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSTemplateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If wrapping fails, the reference returned by the native call is released before the
			// error propagates.
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	private static HNObject create(int flags) {
		HNObjectByReference rhObject = new HNObjectByReference();
		// NResult.check throws on a failing result code, so a handle is returned only when
		// creation succeeded.
		NResult.check(NSTemplateCreateEx(flags, rhObject));
		return rhObject.getValue();
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		HNObjectByReference rhObject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally block advances the position by the byte count the native side reports as
		// consumed, so templates stored back to back can be read one after another. The cast to
		// Buffer calls Buffer.position(int), which avoids the covariant ByteBuffer override that
		// is missing on Java 8 runtimes.
		try {
			// Passing remaining() makes parsing start at the current position and stop at the
			// limit. No creation flags are used here.
			NResult.check(NSTemplateCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhObject));
			return rhObject.getValue();
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		HNObjectByReference rhObject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// Unlike the ByteBuffer form, this form leaves the position of the NBuffer untouched.
		NResult.check(NSTemplateCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhObject));
		return rhObject.getValue();
	}

	/**                                                          
	 * Calculates size that NSTemplate containing records with specified sizes 
	 * must have in order to fit all the data.
	 * @param recordSizes Array of record sizes.
	 * @return Resulting size that NSTemplate must have.
	 */
	public static int calculateSize(int[] recordSizes) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		// The Java sizes are copied into a native size array. It is disposed in finally, so its
		// memory is released even when the check throws.
		NativeSizeArray rs = new NativeSizeArray(recordSizes, true);
		try {
			NResult.check(NSTemplateCalculateSize(rs.length(), rs, rValue));
			// intValue truncates a native size above Integer.MAX_VALUE.
			return rValue.getValue().intValue();
		} finally {
			rs.dispose();
		}
	}

	/**
	 * Checks if the buffer contains a valid NSTemplate.
	 * @param buffer The buffer to be checked.
	 * @throws NullPointerException if buffer is null.
	 */
	public static void check(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		// Only the bytes from position to limit are examined, and the position is not moved.
		// Invalid content surfaces as an exception from NResult.check, not as a return value.
		NResult.check(NSTemplateCheck(buffer, new NativeSize(buffer.remaining())));
	}

	/**
	 * Checks if the NBuffer contains a valid NSTemplate.
	 * @param buffer The NBuffer to be checked.
	 * @throws NullPointerException if buffer is null.
	 */
	public static void check(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NResult.check(NSTemplateCheckN(buffer.getHandle()));
	}

	/**
	 * Extracts the actual size occupied by NSTemplate in a buffer.
	 * @param buffer A buffer containing template.
	 * @return Size of NSTemplate.
	 * @throws NullPointerException if buffer is null.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NativeSizeByReference rValue = new NativeSizeByReference();
		// The size is read from the bytes between position and limit. It can be smaller than
		// remaining() when data follows the template.
		NResult.check(NSTemplateGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Extracts the actual size occupied by NSTemplate in a NBuffer.
	 * @param buffer A NBuffer containing template.
	 * @return Size of NSTemplate.
	 * @throws NullPointerException if buffer is null.
	 */
	public static int getSize(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSTemplateGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Extracts the actual number of records contained in the buffer that contains NSTemplate.
	 * @param buffer The buffer to be checked.
	 * @return Actual number of records contained in the NSTemplate.
	 * @throws NullPointerException if buffer is null.
	 */
	public static int getRecordCount(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		IntByReference rValue = new IntByReference();
		// The records are counted from the serialized bytes, without creating a template object.
		NResult.check(NSTemplateGetRecordCountMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	/**
	 * Extracts the actual number of records contained in the buffer that contains NSTemplate.
	 * @param buffer The buffer to be checked.
	 * @return Actual number of records contained in the NSTemplate.
	 * @throws NullPointerException if buffer is null.
	 */
	public static int getRecordCount(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		IntByReference rValue = new IntByReference();
		NResult.check(NSTemplateGetRecordCountMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	// ==========================================================

	private RecordCollection records;

	private NSTemplate(HNObject handle, boolean owner) {
		super(handle, owner);
		// Each wrapper gets exactly one RecordCollection, and getRecords always returns that same
		// instance.
		records = new RecordCollection(this);
	}

	/**
	 * Creates empty NSTemplate.
	 */
	public NSTemplate() {
		// 0 means no creation flags.
		this(0);
	}

	/**
	 * Creates NSTemplate with the specified flags.
	 * @param flags Creation flags.
	 */
	public NSTemplate(int flags) {
		this(create(flags), true);
	}

	public NSTemplate(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	public NSTemplate(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NSTemplate(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public RecordCollection getRecords() {
		return records;
	}

	private static native int NSTemplateAddRecordEx(HNObject hTemplate, HNObject hRecord, IntByReference rIndex);

	private native static int NSTemplateCalculateSize(int recordCount, NativeSizeArray arrRecordSizes, NativeSizeByReference rValue);

	private native static int NSTemplateCheck(ByteBuffer buffer, NativeSize size);

	private native static int NSTemplateCheckN(HNObject hBuffer);

	private native static int NSTemplateClearRecords(HNObject hTemplate);

	private native static int NSTemplateCreateEx(int flags, HNObjectByReference rhTemplate);

	private native static int NSTemplateCreateFromMemory(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhTemplate);

	private native static int NSTemplateCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhTemplate);

	private native static int NSTemplateGetRecordCapacity(HNObject hTemplate, IntByReference rValue);

	private native static int NSTemplateGetRecordCount(HNObject hTemplate, IntByReference rValue);

	private native static int NSTemplateGetRecordCountMem(ByteBuffer buffer, NativeSize size, IntByReference rValue);

	private native static int NSTemplateGetRecordCountMemN(HNObject hBuffer, IntByReference rValue);

	private native static int NSTemplateGetRecordEx(HNObject hTemplate, int index, HNObjectByReference rhRecord);

	private native static int NSTemplateGetSizeMem(ByteBuffer buffer, NativeSize size, NativeSizeByReference rValue);

	private native static int NSTemplateGetSizeMemN(HNObject hBuffer, NativeSizeByReference rValue);

	private native static int NSTemplateInsertRecord(HNObject hTemplate, int index, HNObject hRecord);

	private native static int NSTemplateRemoveRecordAt(HNObject hTemplate, int index);

	private native static int NSTemplateSetRecord(HNObject hTemplate, int index, HNObject hRecord);

	private native static int NSTemplateSetRecordCapacity(HNObject hTemplate, int value);

	private native static int NSTemplateTypeOf(HNObjectByReference rhValue);

}
