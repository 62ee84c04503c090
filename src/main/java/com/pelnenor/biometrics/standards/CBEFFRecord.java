/*
 * Wraps a natively held CBEFF record, exposing its header fields, the BDB buffer, the SB buffer
 * and a list of nested records. Each constructor calls a static create helper. That helper invokes
 * a JNA-registered native function and hands the new handle to the base class. Each accessor
 * forwards to a matching native getter or setter on getHandle() and passes the status code through
 * NResult.check. Optional values travel with a separate hasValue flag and appear in Java as null.
 * Object results are wrapped with fromHandle, which releases the raw handle only when wrapping
 * fails. The static initializer registers the native methods and type mapping, and nested records
 * are reached through a RecordCollection bound to this instance.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.CBEFFTimeIntervalData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.smartcards.BERTLV;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;

/**
 * Final wrapper whose state lives in the native object behind getHandle(); the only Java-side
 * instance field is the records collection, so every getter reads fresh native state and nothing
 * is cached here.
 */
public final class CBEFFRecord extends NExpandableObject {

	public static final String PDDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_REFERENCE_DATA_QUALIFIER = "ReferenceDataQualifier";

	public static final String ADDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_BIOMETRIC_CONFIGURATION_DATA = "ConfigurationData";

	public static final String PDDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_BIOMETRIC_ALGORITHM_PARAMETERS = "BiometricAlgorithmParameters";

	public static final String PDDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_ALGORITHM_REFERENCE = "AlgorithmReference";

	/**
	 * Patron format codes are passed unchanged to the native create functions as the patronFormat
	 * or headerPatronFormat argument, and getPatronFormat reports the code back for comparison
	 * with these constants.
	 */
	public static final int PATRON_FORMAT_NIST_D = 983041; // 0xF0001
	public static final int PATRON_FORMAT_INCITS_TC_M1_BIOMETRICS_A = 1769473; // 0x1B0001
	public static final int PATRON_FORMAT_INCITS_TC_M1_BIOMETRICS_B = 1769474; // 0x1B0002
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_PRESENCE_BYTE_ORIENTED = android.R.attr.name;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_COMPLEX = android.R.attr.permission;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_TLV_ENCODED = android.R.attr.allowClearUserData;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIMPLE_BYTE_ORIENTED = android.R.attr.icon;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_COMPLEX_WITH_ADD_ELEM = android.R.attr.permissionGroup;

	/**
	 * Each flag is a distinct single bit, so callers may OR them together, for example
	 * FLAG_SKIP_DEFAULT_VALUES | FLAG_USE_CONFIGURATION_DATA gives 0x00140000. Flags reach native
	 * code only through the flags arguments of the create helpers and toBERTLV; overloads without
	 * flags pass 0.
	 */
	public static final int FLAG_SKIP_DEFAULT_VALUES = 0x00100000;
	public static final int FLAG_USE_CONFIGURATION_DATA = 0x00040000;
	public static final int FLAG_TLV_ALLOW_NON_BER_TLV_BDB_DATA = 0x00020000;
	public static final int FLAG_TLV_USE_FOR_ON_CARD_MATCHING = 0x00010000;

	/**
	 * Writes a new reference to the native type descriptor into rhValue and returns a status code;
	 * both nativeTypeOf and the type map registration in the static block call it.
	 */
	private static native int CbeffRecordTypeOf(HNObjectByReference rhValue);

	/**
	 * Fetches the native type descriptor and wraps it as an NType. Clearing hValue after a
	 * successful wrap hands ownership of the reference to the returned object; if fromHandle
	 * throws, the finally block still holds the raw handle and unrefs it, so the reference does
	 * not leak.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Binds every native method declared in this class to the biometrics library through JNA
		// direct mapping; this runs once on class load, before any constructor or accessor can
		// reach native code.
		Native.register(CBEFFRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class with NTypeMap: the native type query, a factory that wraps an
		// existing handle with claimHandle false, and the enum and interval types that the
		// accessors convert to. The public constructors pass true instead, for handles they have
		// just created.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffRecordTypeOf(rhValue);
			}
		}, CBEFFRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new CBEFFRecord(handle, false);
			}
		} ,CBEFFIntegrityOptions.class,
		   CBEFFBiometricType.class,
		   CBEFFBiometricSubType.class,
		   CBEFFPurpose.class,
		   CBEFFProcessedLevel.class,
		   CBEFFTimeInterval.class);
	}

	/**
	 * The only constructor that reaches the base class; public overloads arrive here with a fresh
	 * handle from a create helper and claimHandle true, while the type map factory passes false.
	 */
	private CBEFFRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a record from the patron format alone, with no source data; any content is supplied
	 * afterwards through the setters.
	 */
	public CBEFFRecord(int patronFormat) {
		this(create(patronFormat), true);
	}

	/**
	 * Reads a record from the stream with flags 0; a null stream throws NullPointerException
	 * before any native call is made.
	 */
	public CBEFFRecord(NStream stream, int headerPatronFormat) throws IOException {
		this(create(stream, headerPatronFormat, 0), true);
	}

	public CBEFFRecord(NStream stream, int headerPatronFormat, int flags) throws IOException {
		this(create(stream, headerPatronFormat, flags), true);
	}

	/**
	 * Builds the record from serialized bytes in buffer through the from-memory native call, with
	 * flags 0.
	 */
	public CBEFFRecord(NBuffer buffer, int patronFormat) {
		this(create(buffer, patronFormat, 0), true);
	}

	public CBEFFRecord(NBuffer buffer, int patronFormat, int flags) {
		this(create(buffer, patronFormat, flags), true);
	}

	/**
	 * Unlike the buffer-only overloads, this one sends bdbFormat together with buffer to the
	 * from-data native call rather than the from-memory one, so the buffer is treated as data of
	 * that format.
	 */
	public CBEFFRecord(int bdbFormat, NBuffer buffer, int patronFormat) {
		this(create(bdbFormat, buffer, patronFormat, 0), true);
	}

	public CBEFFRecord(int bdbFormat, NBuffer buffer, int patronFormat, int flags) {
		this(create(bdbFormat, buffer, patronFormat, flags), true);
	}

	/**
	 * The record-based overloads convert an existing IIRecord, FCRecord, FIRecord, FMRecord,
	 * FMCRecord or ANTemplate; each two-argument form delegates with flags 0.
	 */
	public CBEFFRecord(IIRecord iiRecord, int patronFormat) {
		this(create(iiRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(IIRecord iiRecord, int patronFormat, int flags) {
		this(create(iiRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FCRecord fcRecord, int patronFormat) {
		this(create(fcRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FCRecord fcRecord, int patronFormat, int flags) {
		this(create(fcRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FIRecord fiRecord, int patronFormat) {
		this(create(fiRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FIRecord fiRecord, int patronFormat, int flags) {
		this(create(fiRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FMRecord fmRecord, int patronFormat) {
		this(create(fmRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FMRecord fmRecord, int patronFormat, int flags) {
		this(create(fmRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FMCRecord fmcRecord, int patronFormat) {
		this(create(fmcRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FMCRecord fmcRecord, int patronFormat, int flags) {
		this(create(fmcRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(ANTemplate anTemplate, int patronFormat) {
		this(create(anTemplate, patronFormat, 0), true);
	}

	public CBEFFRecord(ANTemplate anTemplate, int patronFormat, int flags) {
		this(create(anTemplate, patronFormat, flags), true);
	}

	/**
	 * The ANRecord conversion has no flags variant, because its native call takes only the source
	 * record and the patron format.
	 */
	public CBEFFRecord(ANRecord anRecord, int patronFormat) {
		this(create(anRecord, patronFormat), true);
	}

	private static native int CbeffRecordCreate(int patronFormat, HNObjectByReference rhRecord);

	/**
	 * The status goes through NResult.check before the out-parameter is read, so the handle is
	 * returned to the constructor only after the check has returned normally.
	 */
	private static HNObject create(int patronFormat) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordCreate(patronFormat, rhValue));
		return rhValue.getValue();
	}

	private static native int CbeffRecordCreateFromStreamEx(HNObject stream, int headerPatronFormat, int flags, HNObjectByReference rhRecord);

	/**
	 * Null is rejected with the parameter name as message before stream.getHandle() could
	 * dereference it; the same guard comes first in every create overload that takes an object
	 * argument.
	 */
	private static HNObject create(NStream stream, int headerPatronFormat, int flags) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromStreamEx(stream.getHandle(), headerPatronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromMemoryNEx(HNObject buffer, int patronFormat, int flags, NativeSizeByReference rSize, HNObjectByReference rhRecord);

	private static HNObject create(NBuffer buffer, int patronFormat, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(CbeffRecordCreateFromMemoryNEx(buffer.getHandle(), patronFormat, flags, rSize, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromDataNEx(int bdbFormat, HNObject buffer, int patronFormat, int flags, HNObjectByReference rhRecord);

	/**
	 * The BDB format is forwarded as is; only the buffer is null-checked, since an int cannot be
	 * null.
	 */
	private static HNObject create(int bdbFormat, NBuffer buffer, int patronFormat, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromDataNEx(bdbFormat, buffer.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromIIRecordEx(HNObject iiRecord, int patronFormat, int flags, HNObjectByReference rhRecord);

	private static HNObject create(IIRecord iiRecord, int patronFormat, int flags) {
		if (iiRecord == null) {
			throw new NullPointerException("iiRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromIIRecordEx(iiRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromFCRecordEx(HNObject fcRecord, int patronFormat, int flags, HNObjectByReference rhRecord);

	private static HNObject create(FCRecord fcRecord, int patronFormat, int flags) {
		if (fcRecord == null) {
			throw new NullPointerException("fcRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFCRecordEx(fcRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromFIRecordEx(HNObject fiRecord, int patronFormat, int flags, HNObjectByReference rhRecord);

	private static HNObject create(FIRecord fiRecord, int patronFormat, int flags) {
		if (fiRecord == null) {
			throw new NullPointerException("fiRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFIRecordEx(fiRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromFMRecordEx(HNObject fmRecord, int patronFormat, int flags, HNObjectByReference rhRecord);

	private static HNObject create(FMRecord fmRecord, int patronFormat, int flags) {
		if (fmRecord == null) {
			throw new NullPointerException("fmRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFMRecordEx(fmRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromFMCRecord(HNObject fmcRecord, int patronFormat, int flags, HNObjectByReference rhRecord);

	private static HNObject create(FMCRecord fmcRecord, int patronFormat, int flags) {
		if (fmcRecord == null) {
			throw new NullPointerException("fmcRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFMCRecord(fmcRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromANTemplateEx(HNObject anTemplate, int patronFormat, int flags, HNObjectByReference rhRecord);

	private static HNObject create(ANTemplate anTemplate, int patronFormat, int flags) {
		if (anTemplate == null) {
			throw new NullPointerException("anTemplate");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromANTemplateEx(anTemplate.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordCreateFromANRecord(HNObject anRecord, int patronFormat, HNObjectByReference rhRecord);

	private static HNObject create(ANRecord anRecord, int patronFormat) {
		if (anRecord == null) {
			throw new NullPointerException("anRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromANRecord(anRecord.getHandle(), patronFormat, rhRecord));
		return rhRecord.getValue();
	}

	private static native int CbeffRecordToBerTlv(HNObject handle, int flags, HNObjectByReference rhDataObject);

	public BERTLV toBERTLV() {
		return toBERTLV(0);
	}

	/**
	 * Converts the record into a BERTLV object built natively with the given flags, such as
	 * FLAG_TLV_USE_FOR_ON_CARD_MATCHING. The result uses the same ownership hand-off as
	 * nativeTypeOf, so the handle is unreffed in finally only if wrapping fails.
	 */
	public BERTLV toBERTLV(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordToBerTlv(getHandle(), flags, rhValue));
		HNObject hDataObject = rhValue.getValue();
		BERTLV dataObject;
		try {
			dataObject = fromHandle(hDataObject, BERTLV.class);
			hDataObject = null;
		} finally {
			unref(hDataObject);
		}
		return dataObject;
	}

	/**
	 * Narrows the inherited owner to CBEFFRecord. A null owner passes the cast unchanged, while an
	 * owner of any other type would throw ClassCastException.
	 */
	@Override
	public CBEFFRecord getOwner() {
		return (CBEFFRecord) super.getOwner();
	}

	private static native int CbeffRecordGetPatronFormat(HNObject handle, IntByReference rValue);

	public int getPatronFormat() {
		IntByReference pValue = new IntByReference();
		NResult.check(CbeffRecordGetPatronFormat(getHandle(), pValue));
		return (pValue.getValue());
	}

	private static native int CbeffRecordGetEncryption(HNObject handle, BooleanByReference rValue);

	/**
	 * Encryption and integrity are plain booleans read and written straight through to native
	 * state, with no hasValue flag and no Java-side copy.
	 */
	public boolean isEncryption() {
		BooleanByReference pValue = new BooleanByReference();
		NResult.check(CbeffRecordGetEncryption(getHandle(), pValue));
		return (pValue.getValue());
	}

	private static native int CbeffRecordSetEncryption(HNObject handle, boolean value);

	public void setEncryption(boolean value) {
		NResult.check(CbeffRecordSetEncryption(getHandle(), value));
	}

	private static native int CbeffRecordGetIntegrity(HNObject handle, BooleanByReference rValue);

	public boolean isIntegrity() {
		BooleanByReference pValue = new BooleanByReference();
		NResult.check(CbeffRecordGetIntegrity(getHandle(), pValue));
		return (pValue.getValue());
	}

	private static native int CbeffRecordSetIntegrity(HNObject handle, boolean value);

	public void setIntegrity(boolean value) {
		NResult.check(CbeffRecordSetIntegrity(getHandle(), value));
	}

	private static native int CbeffRecordGetIntegrityOptions(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	/**
	 * Uses a hasValue flag: when the native side reports no value, the method returns null instead
	 * of mapping the int through CBEFFIntegrityOptions.get.
	 */
	public CBEFFIntegrityOptions getIntegrityOptions() {
		IntByReference pValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetIntegrityOptions(getHandle(), pValue, hasValue));
		return hasValue.getValue() ? CBEFFIntegrityOptions.get(pValue.getValue()) : null;
	}

	private static native int CbeffRecordSetIntegrityOptions(HNObject handle, IntByReference rValue);

	/**
	 * A null argument is sent as a null reference instead of an IntByReference, the setter
	 * counterpart of the getter's null result; non-null options are sent as their getValue() code.
	 */
	public void setIntegrityOptions(CBEFFIntegrityOptions value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.getValue());
		}
		NResult.check(CbeffRecordSetIntegrityOptions(getHandle(), rValue));
	}

	private static native int CbeffRecordGetBdbFormat(HNObject handle, IntByReference rValue);

	public int getBdbFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetBdbFormat(getHandle(), rValue));
		return (rValue.getValue());
	}

	private static native int CbeffRecordSetBdbFormat(HNObject handle, int value);

	/**
	 * Sends only the format code; this method does not touch the BDB buffer, which has its own
	 * setter.
	 */
	public void setBdbFormat(int value) {
		NResult.check(CbeffRecordSetBdbFormat(getHandle(), value));
	}

	private static native int CbeffRecordGetBdbBuffer(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Wraps the native buffer handle as an NBuffer. If fromHandle throws, the still-set hValue is
	 * unreffed in finally; otherwise ownership moves to the returned wrapper. The challenge
	 * response, index, payload and SB buffer getters repeat this pattern.
	 */
	public NBuffer getBdbBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetBdbBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int CbeffRecordSetBdbBuffer(HNObject handle, HNObject hValue);

	/**
	 * Buffer setters reject null with NullPointerException rather than clearing the field, unlike
	 * the Integer, Date and interval setters, which accept null. All buffer setters use "buffer"
	 * as the message.
	 */
	public void setBdbBuffer(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(CbeffRecordSetBdbBuffer(getHandle(), value.getHandle()));
	}

	private static native int CbeffRecordGetBiometricType(HNObject handle, IntByReference rValue);

	/**
	 * The native int is turned into an EnumSet by CBEFFBiometricType.getSet, so one record can
	 * report several types; setBiometricType packs the set back into an int with NTypes.getValue.
	 */
	public EnumSet<CBEFFBiometricType> getBiometricType() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetBiometricType(getHandle(), rValue));
		return CBEFFBiometricType.getSet(rValue.getValue());
	}

	private static native int CbeffRecordSetBiometricType(HNObject handle, int value);

	/**
	 * A null set throws before the native call; an empty EnumSet is accepted and sends whatever
	 * NTypes.getValue yields for a set with no members.
	 */
	public void setBiometricType(EnumSet<CBEFFBiometricType> value) {
		if (value == null) {
			throw new NullPointerException("biometricType");
		}
		NResult.check(CbeffRecordSetBiometricType(getHandle(), NTypes.getValue(value)));
	}

	private static native int CbeffRecordGetBiometricSubType(HNObject handle, IntByReference rValue);

	/**
	 * Unlike the biometric type, the subtype is a single value mapped through
	 * CBEFFBiometricSubType.get, and there is no hasValue flag for it.
	 */
	public CBEFFBiometricSubType getBiometricSubType() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetBiometricSubType(getHandle(), rValue));
		return CBEFFBiometricSubType.get(rValue.getValue());
	}

	private static native int CbeffRecordSetBiometricSubType(HNObject handle, int value);

	public void setBiometricSubType(CBEFFBiometricSubType value) {
		if (value == null) {
			throw new NullPointerException("biometricSubType");
		}
		NResult.check(CbeffRecordSetBiometricSubType(getHandle(), value.getValue()));
	}

	private static native int CbeffRecordGetChallengeResponse(HNObject handle, HNObjectByReference rhValue);

	public NBuffer getChallengeResponse() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetChallengeResponse(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int CbeffRecordSetChallengeResponse(HNObject handle, HNObject hValue);

	public void setChallengeResponse(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(CbeffRecordSetChallengeResponse(getHandle(), value.getHandle()));
	}

	private static native int CbeffRecordGetBdbCreationDate(HNObject handle, LongByReference rValue, BooleanByReference rHasValue);

	/**
	 * The native long and hasValue flag become a Date through NTypes.toDate, or null when no date
	 * is stored; the setter reverses this with NTypes.toNativeDate and sends a null reference for
	 * null.
	 */
	public Date getBdbCreationDate() {
		LongByReference value = new LongByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetBdbCreationDate(getHandle(), value, hasValue));
		return hasValue.getValue() ? NTypes.toDate(value.getValue(), false) : null;
	}

	private static native int CbeffRecordSetBdbCreationDate(HNObject handle, LongByReference rValue);

	public void setBdbCreationDate(Date value) {
		LongByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new LongByReference(NTypes.toNativeDate(value, false));
		}
		NResult.check(CbeffRecordSetBdbCreationDate(getHandle(), rValue));
	}

	private static native int CbeffRecordGetBdbIndex(HNObject handle, HNObjectByReference rhValue);

	public NBuffer getBdbIndex() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetBdbIndex(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int CbeffRecordSetBdbIndex(HNObject handle, HNObject hValue);

	public void setBdbIndex(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(CbeffRecordSetBdbIndex(getHandle(), value.getHandle()));
	}

	private static native int CbeffRecordGetProduct(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	/**
	 * Integer header fields (product, capture device, SB format and the extraction, comparison,
	 * quality and compression algorithm identifiers) share one pattern. The getter boxes the value
	 * only when hasValue is true and otherwise returns null, and the setter sends a null reference
	 * for null.
	 */
	public Integer getProduct() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetProduct(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetProduct(HNObject handle, IntByReference rValue);

	public void setProduct(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetProduct(getHandle(), rValue));
	}

	private static native int CbeffRecordGetCaptureDevice(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	public Integer getCaptureDevice() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetCaptureDevice(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetCaptureDevice(HNObject handle, IntByReference rValue);

	public void setCaptureDevice(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetCaptureDevice(getHandle(), rValue));
	}

	private static native int CbeffRecordGetFeatureExtractionAlgorithm(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	public Integer getFeatureExtractionAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetFeatureExtractionAlgorithm(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetFeatureExtractionAlgorithm(HNObject handle, IntByReference rValue);

	public void setFeatureExtractionAlgorithm(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetFeatureExtractionAlgorithm(getHandle(), rValue));
	}

	private static native int CbeffRecordGetComparisonAlgorithm(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	public Integer getComparisonAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetComparisonAlgorithm(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetComparisonAlgorithm(HNObject handle, IntByReference rValue);

	public void setComparisonAlgorithm(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetComparisonAlgorithm(getHandle(), rValue));
	}

	private static native int CbeffRecordGetQualityAlgorithm(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	public Integer getQualityAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetQualityAlgorithm(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetQualityAlgorithm(HNObject handle, IntByReference rValue);

	public void setQualityAlgorithm(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetQualityAlgorithm(getHandle(), rValue));
	}

	private static native int CbeffRecordGetCompressionAlgorithm(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	public Integer getCompressionAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetCompressionAlgorithm(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetCompressionAlgorithm(HNObject handle, IntByReference rValue);

	public void setCompressionAlgorithm(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetCompressionAlgorithm(getHandle(), rValue));
	}

	private static native int CbeffRecordGetProcessedLevel(HNObject handle, IntByReference rValue);

	/**
	 * Processed level and purpose have no hasValue flag; the raw int is always mapped through the
	 * enum's get method.
	 */
	public CBEFFProcessedLevel getProcessedLevel() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetProcessedLevel(getHandle(), rValue));
		return CBEFFProcessedLevel.get(rValue.getValue());
	}

	private static native int CbeffRecordSetProcessedLevel(HNObject handle, int value);

	/**
	 * Calls value.getValue() directly, so a null argument throws NullPointerException from that
	 * call instead of reaching native code; setPurpose behaves the same way.
	 */
	public void setProcessedLevel(CBEFFProcessedLevel value) {
		NResult.check(CbeffRecordSetProcessedLevel(getHandle(), value.getValue()));
	}

	private static native int CbeffRecordGetPurpose(HNObject handle, IntByReference rValue);

	public CBEFFPurpose getPurpose() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetPurpose(getHandle(), rValue));
		return CBEFFPurpose.get(rValue.getValue());
	}

	private static native int CbeffRecordSetPurpose(HNObject handle, int value);

	public void setPurpose(CBEFFPurpose value) {
		NResult.check(CbeffRecordSetPurpose(getHandle(), value.getValue()));
	}

	private static native int CbeffRecordGetQuality(HNObject handle, ByteByReference rValue, BooleanByReference rHasValue);

	/**
	 * Masks the signed byte with 0xFF so the result lies in 0..255; for example, a stored byte of
	 * -56 (bits 0xC8) comes back as 200. Short is used because byte cannot hold values above 127.
	 */
	public Short getQuality() {
		ByteByReference rValue = new ByteByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetQuality(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Short.valueOf((short) (rValue.getValue() & 0xFF)) : null;
	}

	private static native int CbeffRecordSetQuality(HNObject handle, ByteByReference rValue);

	/**
	 * The range check runs first, so out-of-range values never reach native code. A value of 200
	 * then narrows to byte -56, whose bit pattern getQuality reads back as 200. Null skips the
	 * check and is sent as a null reference.
	 */
	public void setQuality(Short value) {
		if (value != null && (value.shortValue() < 0 || value.shortValue() > 255)) {
			throw new IllegalArgumentException("quality must be in range [0..255].");
		}
		ByteByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new ByteByReference(value.byteValue());
		}
		NResult.check(CbeffRecordSetQuality(getHandle(), rValue));
	}

	private static native int CbeffRecordGetBdbValidityPeriod(HNObject handle, CBEFFTimeIntervalData rData, BooleanByReference rHasValue);

	/**
	 * The native call fills a CBEFFTimeIntervalData structure. data.getObject() is evaluated as
	 * the return value before finally runs dispose, so the interval is read out before the
	 * structure is released; the method returns null when hasValue is false.
	 */
	public CBEFFTimeInterval getBdbValidityPeriod() {
		CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
		try {
			BooleanByReference hasValue = new BooleanByReference();
			NResult.check(CbeffRecordGetBdbValidityPeriod(getHandle(), data, hasValue));
			return hasValue.getValue() ? data.getObject() : null;
		} finally {
			data.dispose();
		}
	}

	private static native int CbeffRecordSetBdbValidityPeriod(HNObject handle, CBEFFTimeIntervalData data);

	/**
	 * Null is forwarded as a null structure pointer. Otherwise a temporary structure is filled
	 * with setObject, passed to native code, and disposed in finally whether or not the call
	 * succeeds.
	 */
	public void setBdbValidityPeriod(CBEFFTimeInterval value) {
		if (value == null) {
			NResult.check(CbeffRecordSetBdbValidityPeriod(getHandle(), null));
		} else {
			CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
			try {
				data.setObject(value);
				NResult.check(CbeffRecordSetBdbValidityPeriod(getHandle(), data));
			} finally {
				data.dispose();
			}
		}
	}

	private static native int CbeffRecordGetBirCreationDate(HNObject handle, LongByReference rValue, BooleanByReference rHasValue);

	/**
	 * Same long-to-Date conversion and null handling as getBdbCreationDate, applied to the BIR
	 * creation date.
	 */
	public Date getBirCreationDate() {
		LongByReference rValue = new LongByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetBirCreationDate(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? NTypes.toDate(rValue.getValue(), false) : null;
	}

	private static native int CbeffRecordSetBirCreationDate(HNObject handle, LongByReference rValue);

	public void setBirCreationDate(Date value) {
		LongByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new LongByReference(NTypes.toNativeDate(value, false));
		}
		NResult.check(CbeffRecordSetBirCreationDate(getHandle(), rValue));
	}

	private static native int CbeffRecordGetCreator(HNObject handle, HNStringByReference rValue);

	/**
	 * The Java String is built before the native string handle is freed, and the free sits in
	 * finally, so the handle is released even if NTypes.toString throws.
	 */
	public String getCreator() {
		HNStringByReference rValue = new HNStringByReference();
		NResult.check(CbeffRecordGetCreator(getHandle(), rValue));
		try {
			return NTypes.toString(rValue.getValue());
		} finally {
			NTypes.free(rValue.getValue());
		}
	}

	private static native int CbeffRecordSetCreator(HNObject handle, HNString hValue);

	/**
	 * Wraps the Java string in an NStringWrapper just for this call and disposes it in finally, so
	 * the temporary native string is released even when NResult.check fails.
	 */
	public void setCreator(String value) {
		NStringWrapper hVendorValue = new NStringWrapper(value);
		try {
			NResult.check(CbeffRecordSetCreator(getHandle(), hVendorValue.getHandle()));
		} finally {
			hVendorValue.dispose();
		}
	}

	private static native int CbeffRecordGetBirIndex(HNObject handle, HNObjectByReference rhValue);

	public NBuffer getBirIndex() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetBirIndex(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int CbeffRecordSetBirIndex(HNObject handle, HNObject hValue);

	public void setBirIndex(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(CbeffRecordSetBirIndex(getHandle(), value.getHandle()));
	}

	private static native int CbeffRecordGetPayload(HNObject handle, HNObjectByReference rhValue);

	public NBuffer getPayLoad() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetPayload(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int CbeffRecordSetPayload(HNObject handle, HNObject hValue);

	public void setPayLoad(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(CbeffRecordSetPayload(getHandle(), value.getHandle()));
	}

	private static native int CbeffRecordGetBirValidityPeriod(HNObject handle, CBEFFTimeIntervalData rData, BooleanByReference rHasValue);

	/**
	 * Mirrors getBdbValidityPeriod for the BIR period, with the same read-then-dispose order and a
	 * null result when no period is stored.
	 */
	public CBEFFTimeInterval getBirValidityPeriod() {
		CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
		try {
			BooleanByReference hasValue = new BooleanByReference();
			NResult.check(CbeffRecordGetBirValidityPeriod(getHandle(), data, hasValue));
			return hasValue.getValue() ? data.getObject() : null;
		} finally {
			data.dispose();
		}
	}

	private static native int CbeffRecordSetBirValidityPeriod(HNObject handle, CBEFFTimeIntervalData data);

	public void setBirValidityPeriod(CBEFFTimeInterval value) {
		if (value == null) {
			NResult.check(CbeffRecordSetBirValidityPeriod(getHandle(), null));
		} else {
			CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
			try {
				data.setObject(value);
				NResult.check(CbeffRecordSetBirValidityPeriod(getHandle(), data));
			} finally {
				data.dispose();
			}
		}
	}

	private static native int CbeffRecordGetCbeffVersion(HNObject handle, ByteByReference rValue);

	/**
	 * No setter for this value exists in this class. The unsigned byte is widened with & 0xFF, so
	 * bits 0x81 give 129, not -127.
	 */
	public short getCbeffVersion() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(CbeffRecordGetCbeffVersion(getHandle(), rValue));
		return (short)(rValue.getValue() & 0xFF);
	}

	private static native int CbeffRecordGetPatronHeaderVersion(HNObject handle, ByteByReference rValue);

	/**
	 * Uses the same unsigned widening as getCbeffVersion, applied to the patron header version
	 * byte.
	 */
	public short getPatronHeaderVersion() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(CbeffRecordGetPatronHeaderVersion(getHandle(), rValue));
		return (short)(rValue.getValue() & 0xFF);
	}

	private static native int CbeffRecordGetSbFormat(HNObject handle, IntByReference rValue, BooleanByReference rHasValue);

	public Integer getSbFormat() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetSbFormat(getHandle(), rValue, hasValue));
		return hasValue.getValue() ? Integer.valueOf(rValue.getValue()) : null;
	}

	private static native int CbeffRecordSetSbFormat(HNObject handle, IntByReference rValue);

	public void setSbFormat(Integer value) {
		IntByReference rValue;
		if (value == null) {
			rValue = null;
		} else {
			rValue = new IntByReference(value.intValue());
		}
		NResult.check(CbeffRecordSetSbFormat(getHandle(), rValue));
	}

	private static native int CbeffRecordGetSbBuffer(HNObject handle, HNObjectByReference rhValue);

	public NBuffer getSbBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetSbBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int CbeffRecordSetSbBuffer(HNObject handle, HNObject hValue);

	public void setSbBuffer(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(CbeffRecordSetSbBuffer(getHandle(), value.getHandle()));
	}

	/**
	 * Native list operations over nested records, wired into RecordCollection below; each takes
	 * the parent record's handle plus an index or a child handle.
	 */
	private static native int CbeffRecordAddRecord(HNObject handle, HNObject hRecord, IntByReference rIndex);

	private static native int CbeffRecordClearRecords(HNObject handle);

	private static native int CbeffRecordGetRecord(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int CbeffRecordGetRecordCount(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetRecords(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int CbeffRecordInsertRecord(HNObject handle, int index, HNObject hRecord);

	private static native int CbeffRecordRemoveRecordAt(HNObject handle, int index);

	private static native int CbeffRecordSetRecord(HNObject handle, int index, HNObject hRecord);

	/**
	 * Presents nested records as an NObjectCollection owned by a CBEFFRecord. Supported operations
	 * forward to the native list functions. Capacity queries, ranged removal, insert at an index,
	 * removal by value, copying into a supplied array and change notifications throw
	 * UnsupportedOperationException.
	 */
	public static final class RecordCollection extends NObjectCollection<CBEFFRecord> {

		/**
		 * Package-private, so collections are created only inside this package; in the shown code,
		 * the records field of each record is the only creator.
		 */
		RecordCollection(CBEFFRecord owner) {
			super(CBEFFRecord.class, owner);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<CBEFFRecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference hValue) {
			return CbeffRecordGetRecord(handle, index, hValue);
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return CbeffRecordGetRecords(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return CbeffRecordSetRecord(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return CbeffRecordAddRecord(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return CbeffRecordGetRecordCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return CbeffRecordRemoveRecordAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return CbeffRecordClearRecords(handle);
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
		protected boolean supportsGetAllOut() {
			// Answers true, matching getAllOutNative as the bulk retrieval path this collection
			// implements.
			return true;
		}

		/**
		 * Maps an owning NObject to its records collection. The cast assumes the target is a
		 * CBEFFRecord and throws ClassCastException for any other type.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				return (((CBEFFRecord) target).getRecords());
			}
		}
	}

	/**
	 * Created once per record during construction, with this as owner, so getRecords returns the
	 * same collection on every call. The collection keeps no Java-side list; each operation goes
	 * to native code with the handle it is given.
	 */
	private final RecordCollection records = new RecordCollection(this);

	public RecordCollection getRecords() {
		return records;
	}

}
