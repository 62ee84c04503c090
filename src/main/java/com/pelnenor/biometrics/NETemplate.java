/*
 * Wraps a native template object that holds an indexed list of NERecord objects. The object is
 * created empty from flags, or parsed from serialized bytes in a ByteBuffer or NBuffer. Static
 * helpers validate serialized bytes, read their size and record count, or compute a total size
 * from record lengths, all without building an object. Each call passes the native handle to a
 * JNA-bound function and hands the returned status to NResult.check. The records collection is
 * built once in the constructor with this template as owner, and its overrides route list
 * operations to the template's native record functions.
 */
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

import java.nio.ByteBuffer;

/**
 * Public constructors claim the handle they create; the factory registered in the static block
 * wraps an existing handle with claimHandle false.
 */
public final class NETemplate extends NObject implements Cloneable {

	public static final int MAX_RECORD_COUNT = 255;

	/**
	 * Flag bit 0x100; NETemplate(int) and NETemplate(NBuffer, int) forward their flags argument
	 * unchanged to native creation.
	 */
	public static final int PROCESS_FIRST_RECORD_ONLY = 0x00000100;
	
	static {
		// Binds the private static native methods below to the biometrics library; because this
		// runs during class initialization, it happens before any native call from this class.
		Native.register(NETemplate.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type lookup and a factory that turns handles of this type into
		// NETemplate wrappers without claiming them.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NETemplateTypeOf(rhValue);
			}
		}, NETemplate.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NETemplate(handle, false);
			}
		}, NTemplate.class, NERecord.class);
	}

	/**
	 * Record list view over the owning template's handle. Size, get, set, insert, append,
	 * remove-at, clear and capacity go to native record functions. Range removal, bulk reads,
	 * remove-by-value and change notifications throw UnsupportedOperationException.
	 */
	public static final class RecordCollection extends NObjectCollection<NERecord> {

		RecordCollection(NETemplate owner) {
			super(NERecord.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NETemplateClearRecords(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NETemplateGetRecordEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NETemplateGetRecordCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NETemplateSetRecordCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NETemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NETemplateRemoveRecordAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NERecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NETemplateSetRecord(handle, index, hValue);
		}

		/**
		 * Appending reports the new element's position through rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NETemplateAddRecordEx(handle, hValue, rIndex);
		}

		/**
		 * Adding at an index maps to the native insert, which shifts later records; replacing a
		 * record goes through setNative instead.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NETemplateInsertRecord(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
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
	 * The handle is cleared once the wrapper exists, so the finally block passes it to unref only
	 * when fromHandle throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NETemplateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * Assigned once in the private constructor; getRecords returns this same instance on every
	 * call.
	 */
	private RecordCollection records;

	private static HNObject create(int flags) {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NETemplateCreateEx(flags, rhObject));
		return rhObject.getValue();
	}

	/**
	 * Parses the buffer's remaining bytes with options 0. The finally block advances the position
	 * by the used byte count the native call reported. For example, a 100-byte remainder whose
	 * first 60 bytes form the template moves the position by 60 and leaves 40 bytes for the next
	 * read. This advance also runs when the check throws.
	 */
	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhObject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(NETemplateCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhObject));
		} finally {
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
		return rhObject.getValue();
	}

	/**
	 * Unlike the ByteBuffer form, the used size written to rSize is dropped, and this method does
	 * not advance the NBuffer.
	 */
	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhObject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NETemplateCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhObject));
		return rhObject.getValue();
	}

	/**
	 * Converts the lengths into a native size array and passes its length as the count. The
	 * finally block frees that array whether or not the call succeeds, and the native total is
	 * narrowed to int.
	 */
	public static int calculateSize(int[] recordSizes) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NativeSizeArray rs = new NativeSizeArray(recordSizes, true);
		try {
			NResult.check(NETemplateCalculateSize(rs.length(), rs, rValue));
		} finally {
			rs.dispose();
			rs = null;
		}
		return rValue.getValue().intValue();
	}

	/**
	 * Validates the bytes from position to limit, throwing through NResult.check on failure; this
	 * method does not move the position.
	 */
	public static void check(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NETemplateCheck(buffer, new NativeSize(buffer.remaining())));
	}

	public static void check(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NETemplateCheckN(buffer.getHandle()));
	}

	/**
	 * Reads the size of a serialized template from the remaining bytes without creating an object,
	 * narrowing it to int; the position is not moved.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");		
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NETemplateGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue().intValue();
	}

	public static int getSize(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NETemplateGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Counts the records in serialized bytes without building record objects; like getSize, it
	 * does not move the buffer position.
	 */
	public static int getRecordCount(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NETemplateGetRecordCountMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	public static int getRecordCount(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NETemplateGetRecordCountMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Every constructor funnels here: the superclass takes the handle first, then the record
	 * collection is attached with this object as owner.
	 */
	private NETemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		records = new RecordCollection(this);
	}

	/**
	 * Delegates with flags 0.
	 */
	public NETemplate() {
		this(0);
	}

	public NETemplate(int flags) {
		this(create(flags), true);
	}

	public NETemplate(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	/**
	 * Same as the flags overload with flags 0.
	 */
	public NETemplate(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NETemplate(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public RecordCollection getRecords() {
		return records;
	}

	private static native int NETemplateAddRecordEx(HNObject hObject, HNObject hRecord, IntByReference rIndex);

	private static native int NETemplateCalculateSize(int count, NativeSizeArray recordSizes, NativeSizeByReference pSize);

	private static native int NETemplateCheck(ByteBuffer buffer, NativeSize size);

	private static native int NETemplateCheckN(HNObject buffer);

	private static native int NETemplateClearRecords(HNObject hObject);

	private static native int NETemplateCreateEx(int options, HNObjectByReference rhTemplate);

	private static native int NETemplateCreateFromMemory(ByteBuffer pMemory, NativeSize memorySize, int options, NativeSizeByReference pUsedMemorySize, HNObjectByReference rhTemplate);

	private static native int NETemplateCreateFromMemoryN(HNObject mem, int options, NativeSizeByReference pUsedMemorySize, HNObjectByReference rhTemplate);

	private static native int NETemplateGetRecordCapacity(HNObject hObject, IntByReference value);

	private static native int NETemplateSetRecordCapacity(HNObject hObject, int value);

	private static native int NETemplateGetRecordCount(HNObject hObject, IntByReference value);

	private static native int NETemplateGetRecordEx(HNObject hObject, int recordIndex, HNObjectByReference rhRecord);

	private static native int NETemplateGetRecordCountMem(ByteBuffer buffer, NativeSize size, IntByReference pValue);

	private static native int NETemplateGetRecordCountMemN(HNObject mem, IntByReference pValue);

	private static native int NETemplateGetSizeMem(ByteBuffer buffer, NativeSize size, NativeSizeByReference pValue);

	private static native int NETemplateGetSizeMemN(HNObject mem, NativeSizeByReference pValue);

	private static native int NETemplateInsertRecord(HNObject hObject, int index, HNObject hRecord);

	private static native int NETemplateRemoveRecordAt(HNObject hObject, int index);

	private static native int NETemplateSetRecord(HNObject hObject, int index, HNObject hRecord);

	private static native int NETemplateTypeOf(HNObjectByReference rhType);

}
