package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Represents a voice record.
 */
public class NSRecord extends NObject implements Cloneable {

	static {
		// Binds the natives and registers the type with its factory. NSTemplate and
		// NBiometricTypes are handed to the type map together with this class.
		Native.register(NSRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSRecordTypeOf(rhValue);
			}

		}, NSRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles returned from native calls are wrapped with claimHandle false. Only the
				// public constructors claim a handle.
				return new NSRecord(handle, false);
			}

		}, NSTemplate.class, NBiometricTypes.class);
	}

	// ===========================================================
	// Natives
	// ===========================================================

	private static native int NSRecordCheck(ByteBuffer data, NativeSize size);
	/**
	 * Each N-suffixed native takes an NBuffer handle that carries its own size. The plain form
	 * takes a ByteBuffer plus an explicit byte count.
	 */
	private static native int NSRecordCheckN(HNObject hBuffer);
	private static native int NSRecordCreate(int memoryAllocationFlags, HNObjectByReference rhObject);
	private static native int NSRecordCreateFromMemory(ByteBuffer buffer, NativeSize size, int freeFlags, NativeSizeByReference rSize, HNObjectByReference rhRecord);
	private static native int NSRecordCreateFromMemoryN(HNObject hBuffer, int freeFlags, NativeSizeByReference rSize, HNObjectByReference rhRecord);
	private static native int NSRecordGetCbeffProductType(HNObject hRecord, ShortByReference rValue);
	private static native int NSRecordGetCbeffProductTypeMem(ByteBuffer data, NativeSize size, ShortByReference rValue);
	private static native int NSRecordGetCbeffProductTypeMemN(HNObject hBuffer, ShortByReference rValue);
	private static native int NSRecordGetHasTextDependentFeatures(HNObject hRecord, BooleanByReference rValue);
	private static native int NSRecordGetHasTextIndependentFeatures(HNObject hRecord, BooleanByReference rValue);
	private static native int NSRecordGetPhraseId(HNObject hRecord, IntByReference rValue);
	private static native int NSRecordGetPhraseIdMem(ByteBuffer data, NativeSize size, IntByReference rValue);
	private static native int NSRecordGetPhraseIdMemN(HNObject hBuffer, IntByReference rValue);
	private static native int NSRecordGetQuality(HNObject hRecord, ByteByReference rValue);
	private static native int NSRecordGetQualityMem(ByteBuffer data, NativeSize size, ByteByReference rValue);
	private static native int NSRecordGetQualityMemN(HNObject hBuffer, ByteByReference rValue);
	private static native int NSRecordGetSizeMem(ByteBuffer data, NativeSize size, NativeSizeByReference rSize);
	private static native int NSRecordGetSizeMemN(HNObject hBuffer, NativeSizeByReference rSize);
	private static native int NSRecordGetSnr(HNObject hRecord, ByteByReference rValue);
	private static native int NSRecordGetSnrMem(ByteBuffer data, NativeSize size, ByteByReference rValue);
	private static native int NSRecordGetSnrMemN(HNObject hBuffer, ByteByReference rValue);
	private static native int NSRecordSetCbeffProductType(HNObject hRecord, short value);
	private static native int NSRecordSetHasTextDependentFeatures(HNObject hRecord, boolean value);
	private static native int NSRecordSetHasTextIndependentFeatures(HNObject hRecord, boolean value);
	private static native int NSRecordSetPhraseId(HNObject hRecord, int value);
	private static native int NSRecordSetQuality(HNObject hRecord, byte value);
	private static native int NSRecordSetSnr(HNObject hRecord, byte value);
	private static native int NSRecordTypeOf(HNObjectByReference rhValue);
	
	// ===========================================================
	// Methods
	// ===========================================================

	private static HNObject create(int memoryAllocationFlags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSRecordCreate(memoryAllocationFlags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Reads one record from the bytes between position and limit. For example, with position 16
	 * and a 120-byte record, position ends at 136, so a following record in the same buffer can be
	 * read by the next call.
	 */
	private static HNObject create(ByteBuffer memory) {
		if (memory == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The position update sits in finally, so it runs even when check throws. The cast binds
		// the call to Buffer.position(int), which exists on every Java version; the ByteBuffer
		// override returning ByteBuffer exists only from Java 9.
		try {
			// freeFlags is fixed at 0 for a Java ByteBuffer. Only the NBuffer overloads let the
			// caller choose it.
			NResult.check(NSRecordCreateFromMemory(memory, new NativeSize(memory.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advance past the bytes consumed by the native reader.
			((Buffer) memory).position(memory.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int freeFlags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// freeFlags is passed through as given. NSRecord(NBuffer) passes 0.
		NResult.check(NSRecordCreateFromMemoryN(buffer.getHandle(), freeFlags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Retrieves native type which encapsulates this type.
	 *
	 * @return Native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object.
		hValue = null;
		unref(hValue);
		return value;
	}

	/**
	 * Performs basic correctness check of speech record memory buffer.
	 * @param memory Memory buffer.
	 */
	public static void check(ByteBuffer memory) {
		// All static helpers reject null with a NullPointerException whose message is "buffer",
		// whatever the parameter is called.
		if (memory == null) {
			throw new NullPointerException("buffer");
		}
		// Only the bytes between position and limit are checked, and the Java position is left
		// where it was.
		NResult.check(NSRecordCheck(memory, new NativeSize(memory.remaining())));
	}

	/**
	 * Performs basic correctness check of speech record buffer.
	 * @param buffer Buffer.
	 */
	public static void check(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NSRecordCheckN(buffer.getHandle()));
	}

	/**
	 * Gets size of the record stored in a memory buffer.
	 * @param buffer Memory buffer containing NSTemplate structure.
	 * @return size of the record.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		// Like every static ByteBuffer reader here except create, this passes remaining() as the
		// size and never moves the position.
		NResult.check(NSRecordGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		// The native size is narrowed to int, so a size above Integer.MAX_VALUE does not come back
		// as the same number.
		return rValue.getValue().intValue();
	}

	/**
	 * Gets size of the record stored in a buffer.
	 * @param buffer Buffer containing NSTemplate structure.
	 * @return size of the record.
	 */
	public static int getSize(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSRecordGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Gets voice phrase id.
	 * @param buffer Memory buffer containing NSTemplate structure.
	 * @return phrase Id.
	 */
	public static int getPhraseId(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NSRecordGetPhraseIdMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets voice phrase id.
	 * @param buffer Buffer containing NSTemplate structure.
	 * @return phrase Id.
	 */
	public static int getPhraseId(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NSRecordGetPhraseIdMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets a CBEFF product type.
	 * @param buffer Memory buffer containing NSTemplate structure.
	 * @return  a CBEFF product type.
	 */
	public static short getCBEFFProductType(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ShortByReference rValue = new ShortByReference();
		NResult.check(NSRecordGetCbeffProductTypeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets a CBEFF product type.
	 * @param buffer Buffer containing NSTemplate structure.
	 * @return  a CBEFF product type.
	 */
	public static short getCBEFFProductType(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ShortByReference rValue = new ShortByReference();
		NResult.check(NSRecordGetCbeffProductTypeMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets quality of the stored voices.
	 * @param buffer Memory buffer containing NSTemplate structure.
	 * @return quality of the stored voices.
	 */
	public static byte getQuality(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		// Quality and SNR are read as Java bytes, which are signed, so a stored 200 comes back as
		// -56. Mask with 0xFF to get 0 to 255.
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetQualityMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets quality of the stored voices.
	 * @param buffer Buffer containing NSTemplate structure.
	 * @return quality of the stored voices.
	 */
	public static byte getQuality(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetQualityMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets signal-to-noise ratio of the stored voices.
	 * @param buffer Memory buffer containing NSTemplate structure.
	 * @return signal-to-noise ratio of the stored voices.
	 */
	public static byte getSNR(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetSnrMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets signal-to-noise ratio of the stored voices.
	 * @param buffer Buffer containing NSTemplate structure.
	 * @return signal-to-noise ratio of the stored voices.
	 */
	public static byte getSNR(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetSnrMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	// ===========================================================
	// Getters/Setters
	// ===========================================================

	/**
	 * Gets phrase ID.
	 * @return Phrase ID.
	 */
	public final int getPhraseId() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSRecordGetPhraseId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets phrase ID.
	 * @param phraseId Phrase ID.
	 */
	public final void setPhraseId(int phraseId) {
		NResult.check(NSRecordSetPhraseId(getHandle(), phraseId));
	}

	/**
	 * Gets CBEFF product type.
	 * @return CBEFF product type.
	 */
	public final short getCBEFFProductType() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(NSRecordGetCbeffProductType(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets CBEFF product type.
	 * @param value CBEFF product type.
	 */
	public final void setCBEFFProductType(short value) {
		NResult.check(NSRecordSetCbeffProductType(getHandle(), value));
	}

	/**
	 * Gets quality of the stored voices.
	 * @return quality of the stored voices.
	 */
	public byte getQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetQuality(getHandle(), rValue));
		// The same signed-byte rule applies: values above 127 read as negative.
		return rValue.getValue();
	}

	/**
	 * Sets quality of the stored voices.
	 * @param value quality of the stored voices.
	 */
	public void setQuality(byte value) {
		NResult.check(NSRecordSetQuality(getHandle(), value));
	}

	/**
	 * Gets signal-to-noise ratio of the stored voices.
	 * @return signal-to-noise ratio of the stored voices.
	 */
	public byte getSNR() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetSnr(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets signal-to-noise ratio of the stored voices.
	 * @param value signal-to-noise ratio of the stored voices.
	 */
	public void setSNR(byte value) {
		// Takes a signed byte. To store 200, pass (byte) 200, which is -56.
		NResult.check(NSRecordSetSnr(getHandle(), value));
	}

	/**
	 * Gets if template contains text dependent features.
	 * @return <b>true</b> if template contains text dependent features.
	 */
	public final boolean hasTextDependentFeatures() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSRecordGetHasTextDependentFeatures(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets if template contains text dependent features.
	 * @param value <b>true</b> if template contains text dependent features.
	 */
	public final void setHasTextDependentFeatures(boolean value) {
		NResult.check(NSRecordSetHasTextDependentFeatures(getHandle(), value));
	}

	/**
	 * Gets if template contains text independent features.
	 * @return <b>true</b> if template contains text independent features.
	 */
	public final boolean hasTextIndependentFeatures() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSRecordGetHasTextIndependentFeatures(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets if template contains text independent features.
	 * @param value <b>true</b> if template contains text independent features.
	 */
	public final void setHasTextIndependentFeatures(boolean value) {
		NResult.check(NSRecordSetHasTextIndependentFeatures(getHandle(), value));
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	private NSRecord(HNObject handle, boolean claimHandle) {
		// Reached by the type-map factory with claimHandle false, and by the public constructors
		// with true for handles they created.
		super(handle, claimHandle);
	}

	/**
	 * Initializes an empty voice record.
	 */
	public NSRecord() {
		// Delegates with memoryAllocationFlags 0.
		this(0);
	}

	/**
	 * Initializes an empty voice record.
	 * @param memoryAllocationFlags  flags defining the type
	 *  of memory allocation to be used.
	 */
	public NSRecord(int memoryAllocationFlags) {
		this(create(memoryAllocationFlags), true);
	}

	/**
	 * Initializes a NSRecord from a memory buffer containing NSTemplate structure.
	 * @param buffer Memory buffer containing NSTemplate structure.
	 */
	public NSRecord(ByteBuffer buffer) {
		// The buffer's position moves past the consumed record, even if creation fails.
		this(create(buffer), true);
	}

	/**
	 * Initializes a NSRecord from a buffer containing NSTemplate structure.
	 * @param buffer Buffer containing NSTemplate structure.
	 */
	public NSRecord(NBuffer buffer) {
		// Uses freeFlags 0; use the two-argument form to choose other flags.
		this(create(buffer, 0), true);
	}

	/**
	 * Initializes a NSRecord from a buffer containing NSTemplate structure.
	 * @param buffer Buffer containing NSTemplate structure.
	 * @param freeFlags  flags defining what is expected to happen with source buffer data.
	 */
	public NSRecord(NBuffer buffer, int freeFlags) {
		this(create(buffer, freeFlags), true);
	}
}
