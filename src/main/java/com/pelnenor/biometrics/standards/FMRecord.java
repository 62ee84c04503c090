/*
 * Wraps a native record object behind a handle, so the Java side only holds the handle and each
 * property read or write calls into the native library. Records are built natively from a standard
 * plus version, by parsing encoded bytes, or by converting another record, an NFRecord or an
 * NFTemplate; each create helper returns a new handle that the public constructors hand to NObject
 * with claimHandle set to true. The finished record can be converted to NFTemplate or NTemplate,
 * or encoded into an NBuffer. Its finger views are reached through one FingerViewCollection bound
 * to this record, which forwards list operations to native calls on the same handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NFTemplate;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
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
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumSet;

public final class FMRecord extends NObject implements Cloneable {

	static {
		// Binds every static native method below to the biometrics library, then registers
		// FMRecordTypeOf with NTypeMap together with a factory that wraps existing native handles
		// as FMRecord with claimHandle false.
		Native.register(FMRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return FMRecordTypeOf(rhValue);
			}
		}, FMRecord.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new FMRecord(handle, false);
			}
		}, FMRFingerView.class, FMRCaptureEquipmentCompliance.class, BDIFTypes.class, NFRecord.class);
	}

	/**
	 * Returns the NType that the native side reports for this class. The handle from
	 * FMRecordTypeOf is wrapped by NObject.fromHandle.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// From here the returned wrapper holds the handle, so the local is cleared and the
			// finally block passes null to unref. If fromHandle threw before this line, the local
			// still holds the handle and unref receives it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Bit flags passed through the flags argument of the create, save and convert calls.
	 */
	public static final int FLAG_PROCESS_FIRST_FINGER_ONLY = 0x00000100;
	public static final int FLAG_PROCESS_FIRST_FINGER_VIEW_PER_FINGER_ONLY = 0x00001000;
	/**
	 * Union of the two flags above: 0x00000100 | 0x00001000 = 0x00001100.
	 */
	public static final int FLAG_PROCESS_FIRST_FINGER_VIEW_ONLY = FLAG_PROCESS_FIRST_FINGER_ONLY | FLAG_PROCESS_FIRST_FINGER_VIEW_PER_FINGER_ONLY;

	public static final int MAX_FINGER_COUNT = 11;
	public static final int MAX_FINGER_VIEW_COUNT_PER_FINGER = 16;
	/**
	 * 11 fingers times 16 views per finger gives 176.
	 */
	public static final int MAX_FINGER_VIEW_COUNT = MAX_FINGER_COUNT * MAX_FINGER_VIEW_COUNT_PER_FINGER;

	public static final int MAX_FINGER_COUNT_V30 = 25;
	/**
	 * 25 fingers times 16 views per finger gives 400.
	 */
	public static final int MAX_FINGER_VIEW_COUNT_V30 = MAX_FINGER_COUNT_V30 * MAX_FINGER_VIEW_COUNT_PER_FINGER;

	/**
	 * The 3.5 limits reuse the 3.0 finger count, so they are also 25 fingers and 400 views.
	 */
	public static final int MAX_FINGER_COUNT_V35 = MAX_FINGER_COUNT_V30;
	public static final int MAX_FINGER_VIEW_COUNT_V35 = MAX_FINGER_COUNT_V35 * MAX_FINGER_VIEW_COUNT_PER_FINGER;

	public static final NVersion VERSION_ISO_20 = new NVersion(2, 0);
	/**
	 * Equal in value to VERSION_ISO_20, so a version by itself does not tell the two standards
	 * apart; every constructor that takes a version also takes a BDIFStandard.
	 */
	public static final NVersion VERSION_ANSI_20 = new NVersion(2, 0);
	public static final NVersion VERSION_ISO_30 = new NVersion(3, 0);
	public static final NVersion VERSION_ANSI_35 = new NVersion(3, 5);
	/**
	 * Aliases that point to the newest version constant of each standard.
	 */
	public static final NVersion VERSION_ISO_CURRENT = VERSION_ISO_30;
	public static final NVersion VERSION_ANSI_CURRENT = VERSION_ANSI_35;

	/**
	 * Created during field initialisation, which runs after the super constructor has stored the
	 * handle. getFingerViews returns this same instance for the whole life of the record.
	 */
	private FingerViewCollection fingerViews = new FingerViewCollection(this);

	/**
	 * Every path into the object ends here. Public constructors pass true because they pass a
	 * handle fresh from a create call, and the type-map factory in the static block passes false.
	 */
	private FMRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Builds an empty native record for the given standard and version with flags 0.
	 */
	public FMRecord(BDIFStandard standard, NVersion version) {
		this(create(standard, version, 0), true);
	}

	public FMRecord(BDIFStandard standard, NVersion version, int flags) {
		this(create(standard, version, flags), true);
	}

	/**
	 * Parses a record from the buffer's remaining bytes using TRADITIONAL encoding. The buffer's
	 * position is moved past the bytes the native reader consumed.
	 */
	public FMRecord(ByteBuffer buffer, BDIFStandard standard) {
		this(create(buffer, standard, BDIFEncodingType.TRADITIONAL, 0), true);
	}

	public FMRecord(ByteBuffer buffer, BDIFStandard standard, BDIFEncodingType encodingType) {
		this(create(buffer, standard, encodingType, 0), true);
	}

	/**
	 * Parses the whole NBuffer with TRADITIONAL encoding and flags 0.
	 */
	public FMRecord(NBuffer buffer, BDIFStandard standard) {
		this(create(buffer, standard, 0), true);
	}

	/**
	 * Here the flags come second, unlike the overload that also takes an encoding type and puts
	 * flags last.
	 */
	public FMRecord(NBuffer buffer, int flags, com.pelnenor.biometrics.standards.BDIFStandard standard) {
		this(create(buffer, standard, flags), true);
	}

	public FMRecord(NBuffer buffer, BDIFStandard standard, BDIFEncodingType encodingType) {
		this(create(buffer, standard, encodingType, 0), true);
	}

	public FMRecord(NBuffer buffer, BDIFStandard standard, BDIFEncodingType encodingType, int flags) {
		this(create(buffer, standard, encodingType, flags), true);
	}

	/**
	 * Converts an existing record into a new native record for the target standard and version,
	 * with flags 0.
	 */
	public FMRecord(FMRecord srcRecord, BDIFStandard standard, NVersion version) {
		this(create(srcRecord, 0, standard, version), true);
	}

	public FMRecord(FMRecord srcRecord, int flags, BDIFStandard standard, NVersion version) {
		this(create(srcRecord, flags, standard, version), true);
	}

	public FMRecord(NFRecord nfRecord, BDIFStandard standard, NVersion version) {
		this(create(nfRecord, 0, standard, version), true);
	}

	public FMRecord(NFRecord nfRecord, int flags, BDIFStandard standard, NVersion version) {
		this(create(nfRecord, flags, standard, version), true);
	}

	public FMRecord(NFTemplate nfTemplate, BDIFStandard standard, NVersion version) {
		this(create(nfTemplate, 0, standard, version), true);
	}

	public FMRecord(NFTemplate nfTemplate, int flags, BDIFStandard standard, NVersion version) {
		this(create(nfTemplate, flags, standard, version), true);
	}

	/**
	 * Passes the standard and version as their native integer and short values. Any non-zero
	 * native status makes NResult.check throw before the handle is read.
	 */
	private static HNObject create(BDIFStandard standard, NVersion version, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = FMRecordCreateEx(standard.getValue(), version.getValue(), flags, rhValue);
		NResult.check(result);
		return rhValue.getValue();
	}

	/**
	 * The size given to native code is buffer.remaining(). For example, with position 0 and limit
	 * 300, the size passed is 300.
	 */
	private static HNObject create(ByteBuffer buffer, BDIFStandard standard, BDIFEncodingType encodingType, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The finally block advances the position by the byte count the native call reported
		// through rSize, even if NResult.check throws. A record that used 120 of 300 bytes leaves
		// the position at 120, so the next record can be parsed from the same buffer. The cast
		// calls Buffer.position(int), which exists on every Java release, instead of the covariant
		// ByteBuffer override.
		try {
			int result = FMRecordCreateFromMemoryEx(buffer, new NativeSize(buffer.remaining()), standard.getValue(), encodingType.getValue(), flags, rSize, rhValue);
			NResult.check(result);
			return rhValue.getValue();
		} finally {
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, BDIFStandard standard, int flags) {
		return create(buffer, standard, BDIFEncodingType.TRADITIONAL, flags);
	}

	/**
	 * The NBuffer is passed to native code by its handle, not as a size and pointer pair.
	 */
	private static HNObject create(NBuffer buffer, BDIFStandard standard, BDIFEncodingType encodingType, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		int result = FMRecordCreateFromMemoryExN(buffer.getHandle(), standard.getValue(), encodingType.getValue(), flags, rSize, rhValue);
		NResult.check(result);
		return rhValue.getValue();
	}

	/**
	 * Null checks run before any native call, so a missing source or version fails with a
	 * NullPointerException that names the argument, not with a native status.
	 */
	private static HNObject create(FMRecord srcRecord, int flags, BDIFStandard standard, NVersion version) {
		if (srcRecord == null) throw new NullPointerException("srcRecord");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = FMRecordCreateFromFMRecordEx(srcRecord.getHandle(), flags, standard.getValue(), version.getValue(), rhValue);
		NResult.check(result);
		return rhValue.getValue();
	}

	private static HNObject create(NFRecord nfRecord, int flags, BDIFStandard standard, NVersion version) {
		if (nfRecord == null) throw new NullPointerException("nfRecord");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = FMRecordCreateFromNFRecordEx(nfRecord.getHandle(), flags, standard.getValue(), version.getValue(), rhValue);
		NResult.check(result);
		return rhValue.getValue();
	}

	private static HNObject create(NFTemplate nfTemplate, int flags, BDIFStandard standard, NVersion version) {
		if (nfTemplate == null) throw new NullPointerException("nfTemplate");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = FMRecordCreateFromNFTemplateEx(nfTemplate.getHandle(), flags, standard.getValue(), version.getValue(), rhValue);
		NResult.check(result);
		return rhValue.getValue();
	}

	/**
	 * Converts with flags 0.
	 */
	public NFTemplate toNFTemplate() {
		return toNFTemplate(0);
	}

	/**
	 * The native call creates a new NFTemplate handle, which is wrapped for the caller. The handle
	 * is released if wrapping fails, following the same ownership pattern as nativeTypeOf.
	 */
	public NFTemplate toNFTemplate(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = FMRecordToNFTemplate(getHandle(), flags, rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NFTemplate value = NObject.fromHandle(hValue, NFTemplate.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public NTemplate toNTemplate() {
		return toNTemplate(0);
	}

	/**
	 * Same ownership pattern as toNFTemplate, but it produces an NTemplate.
	 */
	public NTemplate toNTemplate(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = FMRecordToNTemplate(getHandle(), flags, rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NTemplate value = NObject.fromHandle(hValue, NTemplate.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Encodes with flags 0.
	 */
	public NBuffer save(BDIFEncodingType encodingType) {
		return save(encodingType, 0);
	}

	/**
	 * Encodes the native record into a new NBuffer handle that the returned NBuffer wraps. The
	 * handle is released only if wrapping throws.
	 */
	public NBuffer save(BDIFEncodingType encodingType, int flags) {
		HNObjectByReference rhBuffer = new HNObjectByReference();
		int result = FMRecordSaveToMemoryN(getHandle(), encodingType.getValue(), flags, rhBuffer);
		NResult.check(result);
		HNObject hBuffer = rhBuffer.getValue();
		try {
			NBuffer buffer = NObject.fromHandle(hBuffer, NBuffer.class);
			hBuffer = null;
			return buffer;
		} finally {
			NObject.unref(hBuffer);
		}
	}

	/**
	 * Maps the native integer through BDIFStandard.get.
	 */
	public BDIFStandard getStandard() {
		IntByReference rValue = new IntByReference();
		int result = FMRecordGetStandard(getHandle(), rValue);
		NResult.check(result);
		return BDIFStandard.get(rValue.getValue());
	}

	/**
	 * The native short is passed straight to the NVersion short constructor.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		int result = FMRecordGetVersion(getHandle(), rValue);
		NResult.check(result);
		return new NVersion(rValue.getValue());
	}

	public int getCBEFFProductId() {
		IntByReference rValue = new IntByReference();
		int result = FMRecordGetCbeffProductId(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue();
	}

	public void setCBEFFProductId(int value) {
		int result = FMRecordSetCbeffProductId(getHandle(), value);
		NResult.check(result);
	}

	/**
	 * The native integer is converted to an enum set by FMRCaptureEquipmentCompliance.getSet, and
	 * the setter converts back with NTypes.getValue.
	 */
	public EnumSet<FMRCaptureEquipmentCompliance> getCaptureEquipmentCompliance() {
		IntByReference rValue = new IntByReference();
		int result = FMRecordGetCaptureEquipmentCompliance(getHandle(), rValue);
		NResult.check(result);
		return FMRCaptureEquipmentCompliance.getSet(rValue.getValue());
	}

	public void setCaptureEquipmentCompliance(EnumSet<FMRCaptureEquipmentCompliance> value) {
		int result = FMRecordSetCaptureEquipmentCompliance(getHandle(), NTypes.getValue(value));
		NResult.check(result);
	}

	/**
	 * Returned as a raw signed short, with no unsigned masking, unlike the size and resolution
	 * getters.
	 */
	public short getCaptureEquipmentId() {
		ShortByReference rValue = new ShortByReference();
		int result = FMRecordGetCaptureEquipmentId(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue();
	}

	public void setCaptureEquipmentId(short value) {
		int result = FMRecordSetCaptureEquipmentId(getHandle(), value);
		NResult.check(result);
	}

	/**
	 * The native field is a 16-bit value read into a signed short, and masking with 0xFFFF widens
	 * it without sign extension. A stored 0xFFFF would read as -1 as a short but returns 65535.
	 */
	public int getSizeX() {
		ShortByReference rValue = new ShortByReference();
		int result = FMRecordGetSizeX(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Accepts only 0 to 65535. The cast keeps the low 16 bits, so 40000 travels as the short
	 * -25536 and reads back as 40000 through the getter's mask.
	 */
	public void setSizeX(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		int result = FMRecordSetSizeX(getHandle(), (short) value);
		NResult.check(result);
	}

	/**
	 * Same unsigned 16-bit read as getSizeX.
	 */
	public int getSizeY() {
		ShortByReference rValue = new ShortByReference();
		int result = FMRecordGetSizeY(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Same 0 to 65535 check and short cast as setSizeX.
	 */
	public void setSizeY(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		int result = FMRecordSetSizeY(getHandle(), (short) value);
		NResult.check(result);
	}

	/**
	 * Same unsigned 16-bit read as getSizeX.
	 */
	public int getResolutionX() {
		ShortByReference rValue = new ShortByReference();
		int result = FMRecordGetResolutionX(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Same range check and cast as setSizeX.
	 */
	public void setResolutionX(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		int result = FMRecordSetResolutionX(getHandle(), (short) value);
		NResult.check(result);
	}

	/**
	 * Same unsigned 16-bit read as getSizeX.
	 */
	public int getResolutionY() {
		ShortByReference rValue = new ShortByReference();
		int result = FMRecordGetResolutionY(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Same range check and cast as setSizeX.
	 */
	public void setResolutionY(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		int result = FMRecordSetResolutionY(getHandle(), (short) value);
		NResult.check(result);
	}

	public boolean isCertificationFlag() {
		BooleanByReference rValue = new BooleanByReference();
		int result = FMRecordGetCertificationFlag(getHandle(), rValue);
		NResult.check(result);
		return rValue.getValue();
	}

	public void setCertificationFlag(boolean value) {
		int result = FMRecordSetCertificationFlag(getHandle(), value);
		NResult.check(result);
	}

	/**
	 * Changes made through the returned collection act directly on this record's native finger
	 * views.
	 */
	public FingerViewCollection getFingerViews() {
		return fingerViews;
	}

	/**
	 * Each native method returns a status code that the callers pass to NResult.check. The
	 * finger-view entries are used only by FingerViewCollection.
	 */
	private static native int FMRecordAddFingerView(HNObject handle, HNObject hFingerView, IntByReference rIndex);

	private static native int FMRecordClearFingerViews(HNObject handle);

	private static native int FMRecordCreateEx(int standard, short version, int flags, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromFMRecordEx(HNObject hSrcRecord, int flags, int standard, short version, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromMemory(ByteBuffer buffer, NativeSize size, int standard, int encodingType, NativeSizeByReference pSize, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromMemoryEx(ByteBuffer buffer, NativeSize size, int standard, int encodingType, int flags, NativeSizeByReference pSize, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromMemoryExN(HNObject hBuffer, int standard, int encodingType, int flags, NativeSizeByReference pSize, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromMemoryN(HNObject hBuffer, int standard, int encodingType, NativeSizeByReference pSize, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromNFRecordEx(HNObject hNfRecord, int flags, int standard, short version, HNObjectByReference rhValue);

	private static native int FMRecordCreateFromNFTemplateEx(HNObject hNfTemplate, int flags, int standard, short version, HNObjectByReference rhValue);

	private static native int FMRecordGetCaptureEquipmentCompliance(HNObject handle, IntByReference rValue);

	private static native int FMRecordGetCaptureEquipmentId(HNObject handle, ShortByReference rValue);

	private static native int FMRecordGetCbeffProductId(HNObject handle, IntByReference rValue);

	private static native int FMRecordGetCertificationFlag(HNObject handle, BooleanByReference rValue);

	private static native int FMRecordGetFingerView(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int FMRecordGetFingerViewCapacity(HNObject handle, IntByReference rValue);

	private static native int FMRecordGetFingerViewCount(HNObject handle, IntByReference rValue);

	private static native int FMRecordGetResolutionX(HNObject handle, ShortByReference rValue);

	private static native int FMRecordGetResolutionY(HNObject handle, ShortByReference rValue);

	private static native int FMRecordGetSizeX(HNObject handle, ShortByReference rValue);

	private static native int FMRecordGetSizeY(HNObject handle, ShortByReference rValue);

	private static native int FMRecordGetStandard(HNObject handle, IntByReference rValue);

	private static native int FMRecordGetVersion(HNObject handle, ShortByReference rValue);

	private static native int FMRecordRemoveFingerViewAt(HNObject handle, int index);

	private static native int FMRecordSaveToMemoryN(HNObject handle, int encodingType, int flags, HNObjectByReference rhBuffer);

	private static native int FMRecordSetCaptureEquipmentCompliance(HNObject handle, int value);

	private static native int FMRecordSetCaptureEquipmentId(HNObject handle, short value);

	private static native int FMRecordSetCbeffProductId(HNObject handle, int value);

	private static native int FMRecordSetCertificationFlag(HNObject handle, boolean value);

	private static native int FMRecordSetFingerViewCapacity(HNObject handle, int value);

	private static native int FMRecordSetResolutionX(HNObject handle, short value);

	private static native int FMRecordSetResolutionY(HNObject handle, short value);

	private static native int FMRecordSetSizeX(HNObject handle, short value);

	private static native int FMRecordSetSizeY(HNObject handle, short value);

	private static native int FMRecordToNFTemplate(HNObject handle, int flags, HNObjectByReference rhValue);

	private static native int FMRecordToNTemplate(HNObject handle, int flags, HNObjectByReference rhValue);

	/**
	 * Writes the handle of this class's native type into rhValue. Both the static registration and
	 * nativeTypeOf call it.
	 */
	private static native int FMRecordTypeOf(HNObjectByReference rhValue);

	/**
	 * A list view over the record's finger views. It maps clear, get, size, remove at an index,
	 * append and capacity onto native calls, and every other hook throws
	 * UnsupportedOperationException.
	 */
	@SuppressWarnings("serial")
	public static final class FingerViewCollection extends NObjectCollection<FMRFingerView> {

		/**
		 * The owner passed to the base class is what supplies the handle given to each native
		 * hook.
		 */
		FingerViewCollection(FMRecord owner) {
			super(FMRFingerView.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FMRecordClearFingerViews(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return FMRecordGetFingerView(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FMRecordGetFingerViewCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FMRecordRemoveFingerViewAt(handle, index);
		}

		/**
		 * Range removal, bulk reads, replacing an element, inserting at a position, removing by
		 * value and change callbacks have no native counterpart here, so these hooks throw.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<FMRFingerView> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends at the end, and the native call reports the new element's index through rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return FMRecordAddFingerView(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Capacity is read and set natively. It is separate from the count that sizeNative
		 * reports.
		 */
		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FMRecordGetFingerViewCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FMRecordSetFingerViewCapacity(handle, value);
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

		/**
		 * Returns true, which matches addWithOutIndexNative being the only add hook that reaches
		 * native code.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

	}

}
