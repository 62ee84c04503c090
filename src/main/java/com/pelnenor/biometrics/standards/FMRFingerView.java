package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
import com.pelnenor.biometrics.standards.jna.BDIFCertificationBlockData;
import com.pelnenor.biometrics.standards.jna.BDIFFPMinutiaNeighborData;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
import com.pelnenor.biometrics.standards.jna.FMRCoreData;
import com.pelnenor.biometrics.standards.jna.FMRDeltaData;
import com.pelnenor.biometrics.standards.jna.FMRMinutiaData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureArrayCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Instances come from one of two places. The public constructor creates a fresh native object and
 * passes true for claimHandle. The factory registered in the static block wraps an existing handle
 * and passes false.
 */
public final class FMRFingerView extends NObject {

	static {
		// JNA direct mapping binds every native method declared in this class, nested classes'
		// calls included, to the export of the same name in the biometrics library; this has to
		// happen before any of those methods runs, hence its place in the static initializer.
		Native.register(FMRFingerView.class, NBiometrics.NATIVE_LIBRARY);
		// Registers three things with NTypeMap: a callback that asks the native side for this
		// type, the Java class, and a factory that turns a handle into an FMRFingerView. The
		// trailing class arguments BDIFTypes, FMRMinutia, FMRCore, FMRDelta and NFRecord are
		// passed with the registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Delegates to the native type query and returns its status code unchanged, so the
				// caller decides how to treat a failure.
				return FmrFingerViewTypeOf(rhValue);
			}
		}, FMRFingerView.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The wrapper created here does not claim the handle (false), unlike the public
				// constructor, which claims the handle it has just created.
				return new FMRFingerView(handle, false);
			}
		}, BDIFTypes.class, FMRMinutia.class, FMRCore.class, FMRDelta.class, NFRecord.class);
	}

	/**
	 * Writes the native type handle into rhValue and returns a status code.
	 */
	private static native int FmrFingerViewTypeOf(HNObjectByReference rhValue);

	/**
	 * Fetches the native type handle, checks the status, and wraps the handle as an NType. If
	 * wrapping throws, the handle is released with unref before the same Throwable is rethrown, so
	 * a failed wrap does not leave an unowned handle behind.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(FmrFingerViewTypeOf(rhType));
		HNObject hType = rhType.getValue();
		NType type = null;
		try {
			// The result of fromHandle is cast to NType, which matches the NType.class argument
			// requested in the same call.
			type = (NType) fromHandle(hType, true, true, NType.class);
		} catch (Throwable e) {
			// Catching Throwable means Errors as well as exceptions release the handle before
			// propagating.
			unref(hType);
			throw e;
		}
		// on success the returned object keeps the handle
		hType = null;
		unref(hType);
		return type;
	}

	public static final int MAX_CORE_COUNT = 15;
	public static final int MAX_DELTA_COUNT = 15;
	public static final int MAX_MINUTIA_COUNT = 255;

	public static final short MAX_DIMENSION = 16383;

	/**
	 * A value indicating that the ridge count value is not available.
	 */
	public static final byte RIDGE_COUNT_NOT_AVAILABLE = (byte) 0xFF;

	/**
	 * A value indicating that minutia neighbor is not available.
	 */
	public static final int NEIGHBOR_MINUTIA_NOT_AVAILABLE = -1;

	/**
	 * Skips ridge counts.
	 */
	public static final int FLAG_SKIP_RIDGE_COUNTS = 0x00010000;

	/**
	 * Skips singular points (core and delta).
	 */
	public static final int FLAG_SKIP_SINGULAR_POINTS = 0x00020000;

	/**
	 * When this flag is set other extended data will be processed.
	 */
	public static final int FLAG_PROCESS_ALL_EXTENDED_DATA = 0x01000000;

	/**
	 * Uses the old conversion method.
	 */
	public static final int FLAG_OLD_CONVERT = 0x20000000;

	/**
	 * When set Pelnenor specific fields don't get populated.
	 */
	public static final int FLAG_SKIP_PELNENOR_FIELDS = 0x40000000;

	/**
	 * When set Pelnenor specific fields are used.
	 */
	public static final int FLAG_USE_PELNENOR_FIELDS = 0x80000000;

	/**
	 * Each collection field is created once in the constructor and never reassigned, so the
	 * getters further down always return the same instance. The data itself lives on the native
	 * side and is reached through this object's handle.
	 */
	private MinutiaCollection minutiae;
	/**
	 * The neighbor collections are two-level. They take the minutiae collection as their owner
	 * array, and every native hook receives a baseIndex that selects the minutia whose neighbors
	 * are read or written.
	 */
	private MinutiaFourNeighborsCollection minutiaeFourNeighbors;
	private MinutiaEightNeighborsCollection minutiaeEightNeighbors;
	private CoreCollection cores;
	private DeltaCollection deltas;
	private CertificationBlockCollection certificationBlocks;
	private QualityBlockCollection qualityBlocks;

	/**
	 * Creates a native finger view for the given standard code and version and writes its handle
	 * into rhFingerView.
	 */
	private static native int FmrFingerViewCreate(int standard, short version,
		HNObjectByReference rhFingerView);

	/**
	 * Converts the standard to its int code and the version to its short encoding. The status is
	 * checked before the handle is returned, so the constructor only proceeds once the native
	 * create has reported its result.
	 */
	private static HNObject create(BDIFStandard standard, NVersion version) {
		HNObjectByReference rhFingerView = new HNObjectByReference();
		NResult.check(FmrFingerViewCreate(standard.getValue(), version.getValue(), rhFingerView));
		return rhFingerView.getValue();
	}

	/**
	 * super must run first so the object has its handle before any collection is built with this
	 * as owner. minutiae must be built before the four- and eight-neighbor collections, which
	 * receive it as an argument; building them earlier would pass null.
	 */
	private FMRFingerView(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		minutiae = new MinutiaCollection(this);
		minutiaeFourNeighbors = new MinutiaFourNeighborsCollection(this, minutiae);
		minutiaeEightNeighbors = new MinutiaEightNeighborsCollection(this, minutiae);
		cores = new CoreCollection(this);
		deltas = new DeltaCollection(this);
		certificationBlocks = new CertificationBlockCollection(this);
		qualityBlocks = new QualityBlockCollection(this);
	}

	/**
	 * create runs while the arguments to this(...) are evaluated, so the native object exists
	 * before the private constructor is entered. true marks the handle as claimed by this wrapper.
	 */
	public FMRFingerView(BDIFStandard standard, NVersion version) {
		this(create(standard, version), true);
	}

	/**
	 * Converts with flags 0, so none of the FLAG_ options is applied.
	 */
	public NFRecord toNFRecord() {
		return toNFRecord(0);
	}

	private static native int FmrFingerViewToNFRecord(HNObject handle, int flags,
		HNObjectByReference rhRecord);

	/**
	 * Flags are combined with bitwise OR. For example, FLAG_SKIP_RIDGE_COUNTS |
	 * FLAG_SKIP_SINGULAR_POINTS gives 0x00030000. FLAG_USE_PELNENOR_FIELDS is 0x80000000, which is
	 * Integer.MIN_VALUE as a Java int; it still combines correctly with OR because only its bit
	 * pattern matters. The native call writes a new record handle, which is wrapped with the same
	 * release-on-failure pattern as nativeTypeOf.
	 */
	public NFRecord toNFRecord(int flags) {
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(FmrFingerViewToNFRecord(getHandle(), flags, rhRecord));
		HNObject hRecord = rhRecord.getValue();
		NFRecord record;
		try {
			record = fromHandle(hRecord, NFRecord.class);
		} catch (Throwable e) {
			// Releases the record handle only when wrapping fails; on success the NFRecord
			// returned to the caller holds it.
			unref(hRecord);
			throw e;
		}
		hRecord = null;
		unref(hRecord);
		return record;
	}

	/**
	 * Narrows the inherited owner to FMRecord. The cast throws ClassCastException if the owner is
	 * any other type, and a null owner is returned as null.
	 */
	@Override
	public final FMRecord getOwner() {
		return (FMRecord) super.getOwner();
	}

	private static native int FmrFingerViewGetStandard(HNObject handle, IntByReference rStandard);

	/**
	 * The native side reports the standard as an int code, which BDIFStandard.get maps back to the
	 * enum constant.
	 */
	public BDIFStandard getStandard() {
		IntByReference rStandard = new IntByReference();
		NResult.check(FmrFingerViewGetStandard(getHandle(), rStandard));
		return BDIFStandard.get(rStandard.getValue());
	}

	private static native int FmrFingerViewGetVersion(HNObject handle, ShortByReference rValue);

	/**
	 * The raw short is the same encoding that the constructor sent through NVersion.getValue, so a
	 * view created with a given version reports an equal NVersion here.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetVersion(getHandle(), rValue));
		return new NVersion(rValue.getValue());
	}

	private static native int FmrFingerViewGetCaptureDateAndTime(HNObject handle,
		BDIFCaptureDateTimeData value);

	/**
	 * The native call fills a temporary structure, and getObject converts it into the returned
	 * value. Java evaluates the return expression before the finally block runs, so dispose
	 * happens only after the conversion, and it also runs when NResult.check throws.
	 */
	public BDIFCaptureDateTime getCaptureDateAndTime() {
		BDIFCaptureDateTimeData value = new BDIFCaptureDateTimeData();
		try {
			NResult.check(FmrFingerViewGetCaptureDateAndTime(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	private static native int FmrFingerViewSetCaptureDateAndTime(HNObject handle,
		BDIFCaptureDateTimeData value);

	/**
	 * setObject copies the argument into the temporary structure before the native call. The
	 * finally block disposes the structure even if setObject or the native call fails.
	 */
	public void setCaptureDateAndTime(BDIFCaptureDateTime value) {
		final BDIFCaptureDateTimeData v = new BDIFCaptureDateTimeData();
		try {
			v.setObject(value);
			NResult.check(FmrFingerViewSetCaptureDateAndTime(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	private static native int FmrFingerViewGetCaptureDeviceTechnology(HNObject handle,
		IntByReference rValue);

	/**
	 * The native int code is mapped back to an enum constant by BDIFFPCaptureDeviceTechnology.get.
	 */
	public BDIFFPCaptureDeviceTechnology getCaptureDeviceTechnology() {
		IntByReference rValue = new IntByReference();
		NResult.check(FmrFingerViewGetCaptureDeviceTechnology(getHandle(), rValue));
		return BDIFFPCaptureDeviceTechnology.get(rValue.getValue());
	}

	private static native int FmrFingerViewSetCaptureDeviceTechnology(HNObject handle, int value);

	/**
	 * A null argument fails with NullPointerException at value.getValue() before any native call
	 * is made; the other enum setters in this class behave the same way.
	 */
	public void setCaptureDeviceTechnology(BDIFFPCaptureDeviceTechnology value) {
		NResult.check(FmrFingerViewSetCaptureDeviceTechnology(getHandle(), value.getValue()));
	}

	private static native int FmrFingerViewGetCaptureDeviceVendorId(HNObject handle,
		ShortByReference rValue);

	/**
	 * The native side writes a signed 16-bit short, and masking with 0xFFFF turns it into
	 * 0..65535. For example, a raw -1 becomes 65535 and a raw 300 stays 300.
	 */
	public int getCaptureDeviceVendorId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetCaptureDeviceVendorId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetCaptureDeviceVendorId(HNObject handle, short value);

	/**
	 * Only 0..65535 passes the checks. The cast to short then wraps values above 32767 to
	 * negatives, for example 65535 to -1 and 40000 to -25536. The getter's 0xFFFF mask turns these
	 * back into 65535 and 40000.
	 */
	public void setCaptureDeviceVendorId(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetCaptureDeviceVendorId(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetCaptureDeviceTypeId(HNObject handle,
		ShortByReference rValue);

	/**
	 * Uses the same unsigned 16-bit read as the vendor id: the raw short is masked with 0xFFFF.
	 */
	public int getCaptureDeviceTypeId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetCaptureDeviceTypeId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetCaptureDeviceTypeId(HNObject handle, short value);

	/**
	 * Uses the same 0..65535 range check and short cast as setCaptureDeviceVendorId, so
	 * getCaptureDeviceTypeId returns exactly the value set here.
	 */
	public void setCaptureDeviceTypeId(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetCaptureDeviceTypeId(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetFingerPosition(HNObject handle, IntByReference rValue);

	/**
	 * The native function is the finger-position accessor; its int code is mapped to a
	 * BDIFFPPosition constant.
	 */
	public BDIFFPPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(FmrFingerViewGetFingerPosition(getHandle(), rValue));
		return BDIFFPPosition.get(rValue.getValue());
	}

	private static native int FmrFingerViewSetFingerPosition(HNObject handle, int value);

	public void setPosition(BDIFFPPosition value) {
		NResult.check(FmrFingerViewSetFingerPosition(getHandle(), value.getValue()));
	}

	private static native int FmrFingerViewGetHorzScanResolution(HNObject handle,
		ShortByReference rValue);

	/**
	 * The horizontal and vertical scan and image resolutions below all use the unsigned 16-bit
	 * read shown for the vendor id.
	 */
	public int getHorzScanResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetHorzScanResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetHorzScanResolution(HNObject handle, short value);

	/**
	 * Values outside 0..65535 are rejected in Java before the handle is touched, so an
	 * out-of-range argument leaves the native value unchanged.
	 */
	public void setHorzScanResolution(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetHorzScanResolution(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetVertScanResolution(HNObject handle,
		ShortByReference rValue);

	public int getVertScanResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetVertScanResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetVertScanResolution(HNObject handle, short value);

	/**
	 * Same range check and short cast as the horizontal scan resolution setter.
	 */
	public void setVertScanResolution(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetVertScanResolution(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetHorzImageResolution(HNObject handle,
		ShortByReference rValue);

	public int getHorzImageResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetHorzImageResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetHorzImageResolution(HNObject handle, short value);

	/**
	 * For example, 50000 passes the range check, is sent as the short -15536, and reads back as
	 * 50000 through getHorzImageResolution.
	 */
	public void setHorzImageResolution(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetHorzImageResolution(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetVertImageResolution(HNObject handle,
		ShortByReference rValue);

	public int getVertImageResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetVertImageResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetVertImageResolution(HNObject handle, short value);

	/**
	 * Same range check and short cast as the other resolution setters.
	 */
	public void setVertImageResolution(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetVertImageResolution(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetImpressionType(HNObject handle, IntByReference rValue);

	/**
	 * The native int code is mapped to a BDIFFPImpressionType constant; the extra parentheses
	 * around the argument have no effect.
	 */
	public BDIFFPImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(FmrFingerViewGetImpressionType(getHandle(), rValue));
		return BDIFFPImpressionType.get((rValue.getValue()));
	}

	private static native int FmrFingerViewSetImpressionType(HNObject handle, int value);

	public void setImpressionType(BDIFFPImpressionType value) {
		NResult.check(FmrFingerViewSetImpressionType(getHandle(), value.getValue()));
	}

	private static native int FmrFingerViewGetSizeX(HNObject handle, ShortByReference rValue);

	/**
	 * Reads the X size as an unsigned 16-bit value, 0..65535, using the same mask as the
	 * resolution getters.
	 */
	public int getSizeX() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetSizeX(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetSizeX(HNObject handle, short value);

	/**
	 * The Java check allows up to 65535 and does not compare against MAX_DIMENSION; any tighter
	 * limit is applied, if at all, by the native setter and surfaces through NResult.check.
	 */
	public void setSizeX(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetSizeX(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetSizeY(HNObject handle, ShortByReference rValue);

	public int getSizeY() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetSizeY(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	private static native int FmrFingerViewSetSizeY(HNObject handle, short value);

	/**
	 * Same checks as setSizeX, applied to the Y size.
	 */
	public void setSizeY(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		} else if (value > 0xFFFF) {
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		}
		NResult.check(FmrFingerViewSetSizeY(getHandle(), (short) value));
	}

	private static native int FmrFingerViewGetMinutiaeQualityFlag(HNObject handle,
		BooleanByReference rValue);

	/**
	 * The native flag is returned through a BooleanByReference holder and passed on unchanged.
	 */
	public boolean isMinutiaeQualityFlag() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(FmrFingerViewGetMinutiaeQualityFlag(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int FmrFingerViewSetMinutiaeQualityFlag(HNObject handle, boolean value);

	public void setMinutiaeQualityFlag(boolean value) {
		NResult.check(FmrFingerViewSetMinutiaeQualityFlag(getHandle(), value));
	}

	private static native int FmrFingerViewGetRidgeEndingType(HNObject handle, IntByReference rValue);

	public BDIFFPMinutiaRidgeEndingType getRidgeEndingType() {
		IntByReference rValue = new IntByReference();
		NResult.check(FmrFingerViewGetRidgeEndingType(getHandle(), rValue));
		return BDIFFPMinutiaRidgeEndingType.get(rValue.getValue());
	}

	private static native int FmrFingerViewSetRidgeEndingType(HNObject handle, int value);

	/**
	 * The enum's int code is passed to the native setter; a null value throws NullPointerException
	 * before the call.
	 */
	public void setRidgeEndingType(BDIFFPMinutiaRidgeEndingType value) {
		NResult.check(FmrFingerViewSetRidgeEndingType(getHandle(), value.getValue()));
	}

	private static native int FmrFingerViewGetViewNumber(HNObject handle, IntByReference rValue);

	/**
	 * This class exposes the view number read-only, with no setter; the native int is returned
	 * without masking.
	 */
	public int getViewNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(FmrFingerViewGetViewNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int FmrFingerViewGetFingerQuality(HNObject handle, ByteByReference rValue);

	/**
	 * Java bytes are signed, so native values above 127 come back negative; for example, a raw 200
	 * is returned as -56. Callers needing 0..255 should mask with 0xFF.
	 */
	public byte getFingerQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FmrFingerViewGetFingerQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int FmrFingerViewSetFingerQuality(HNObject handle, byte value);

	/**
	 * Unlike the 16-bit setters, there is no range check here; every byte value is passed to the
	 * native side as is.
	 */
	public void setFingerQuality(byte value) {
		NResult.check(FmrFingerViewSetFingerQuality(getHandle(), value));
	}

	private static native int FmrFingerViewHasFourNeighborRidgeCounts(HNObject handle,
		BooleanByReference rValue);

	/**
	 * Reports whether the native view carries four-neighbor ridge counts. This is a separate flag
	 * from the neighbor collections, whose size is always fixed at 4.
	 */
	public boolean isHasFourNeighborRidgeCounts() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(FmrFingerViewHasFourNeighborRidgeCounts(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int FmrFingerViewSetHasFourNeighborRidgeCounts(HNObject handle,
		boolean value);

	/**
	 * Only changes the native flag; the per-minutia neighbor slots exposed by
	 * getMinutiaeFourNeighbors are still addressable either way.
	 */
	public void setHasFourNeighborRidgeCounts(boolean value) {
		NResult.check(FmrFingerViewSetHasFourNeighborRidgeCounts(getHandle(), value));
	}

	private static native int FmrFingerViewHasEightNeighborRidgeCounts(HNObject handle,
		BooleanByReference rValue);

	public boolean isHasEightNeighborRidgeCounts() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(FmrFingerViewHasEightNeighborRidgeCounts(getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int FmrFingerViewSetHasEightNeighborRidgeCounts(HNObject handle,
		boolean value);

	/**
	 * The same kind of flag as the four-neighbor one, for the eight-neighbor ridge counts.
	 */
	public void setHasEightNeighborRidgeCounts(boolean value) {
		NResult.check(FmrFingerViewSetHasEightNeighborRidgeCounts(getHandle(), value));
	}

	private static native int FmrFingerViewValidateMinutiaeUniqueness(HNObject handle,
		BooleanByReference rValue);

	/**
	 * Read-only here; the native query writes its answer into the BooleanByReference holder.
	 */
	public boolean isValidateMinutiaeUniqueness() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(FmrFingerViewValidateMinutiaeUniqueness(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * These getters return the instances built in the constructor, so changes made through one
	 * reference are visible through every other.
	 */
	public MinutiaCollection getMinutiae() {
		return minutiae;
	}

	public MinutiaFourNeighborsCollection getMinutiaeFourNeighbors() {
		return minutiaeFourNeighbors;
	}

	public MinutiaEightNeighborsCollection getMinutiaeEightNeighbors() {
		return minutiaeEightNeighbors;
	}

	public CoreCollection getCores() {
		return cores;
	}

	public DeltaCollection getDeltas() {
		return deltas;
	}

	public QualityBlockCollection getQualityBlocks() {
		return qualityBlocks;
	}

	public CertificationBlockCollection getCertificationBlocks() {
		return certificationBlocks;
	}

	/**
	 * Native minutia list functions, reached only through the MinutiaCollection hooks below.
	 */
	private static native int FmrFingerViewGetMinutiaCount(HNObject handle, IntByReference rCount);

	private static native int FmrFingerViewGetMinutia(HNObject handle, int index,
		FMRMinutiaData value);

	private static native int FmrFingerViewGetMinutiae(HNObject handle,
		PointerByReference rarminutiae, IntByReference rCount);

	private static native int FmrFingerViewSetMinutia(HNObject handle, int index,
		FMRMinutiaData value);

	private static native int FmrFingerViewAddMinutiaEx(HNObject handle, FMRMinutiaData value,
		IntByReference rIndex);

	private static native int FmrFingerViewInsertMinutia(HNObject handle, int index,
		FMRMinutiaData value);

	private static native int FmrFingerViewRemoveMinutiaAt(HNObject handle, int index);

	private static native int FmrFingerViewClearMinutiae(HNObject handle);

	private static native int FmrFingerViewGetMinutiaCapacity(HNObject handle, IntByReference rValue);

	private static native int FmrFingerViewSetMinutiaCapacity(HNObject handle, int value);

	/**
	 * Adapts the generic structure collection to the native minutia functions. Bulk reads go
	 * through getAllOutNative, where the native side writes an array pointer and a count. Appends
	 * go through addWithOutIndexNative, which reports the new position. Indexed add maps to the
	 * native insert. Plain add, range removal, change notifications and getObjectToCollection all
	 * throw.
	 */
	public static final class MinutiaCollection extends
		NStructureCollection<FMRMinutia, FMRMinutiaData> {

		protected MinutiaCollection(FMRFingerView owner) {
			super(FMRMinutia.class, FMRMinutiaData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, FMRMinutiaData value) {
			return FmrFingerViewGetMinutia(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<FMRMinutia, FMRMinutiaData> rValue,
			int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValue,
			IntByReference rCount) {
			// The native side writes both the array pointer and its element count, so the caller
			// does not need to know the size beforehand.
			return FmrFingerViewGetMinutiae(handle, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, FMRMinutiaData value) {
			return FmrFingerViewSetMinutia(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, FMRMinutiaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, FMRMinutiaData value, IntByReference rIndex) {
			// Appends the minutia and writes the index it was stored at into rIndex.
			return FmrFingerViewAddMinutiaEx(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, FMRMinutiaData value) {
			// An add with an explicit index maps to the native insert at that position rather than
			// to an append.
			return FmrFingerViewInsertMinutia(handle, index, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removes a single minutia by position; removing a range of positions is not offered
			// and throws.
			return FmrFingerViewRemoveMinutiaAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FmrFingerViewClearMinutiae(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity is read from and written to the native list, separately from the element
			// count returned by sizeNative.
			return FmrFingerViewGetMinutiaCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FmrFingerViewSetMinutiaCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// The element count always comes from the native side, so Java keeps no separate
			// cached size.
			return FmrFingerViewGetMinutiaCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject connector, HNCallback value) {
			// Collection-changed notifications are not offered for minutiae; registering or
			// removing a listener throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}
	}

	private static native int FmrFingerViewGetMinutiaFourNeighbor(HNObject handle, int baseIndex,
		int index, BDIFFPMinutiaNeighborData value);

	private static native int FmrFingerViewGetMinutiaFourNeighbors(HNObject handle, int baseIndex,
		PointerByReference rarValue, IntByReference rCount);

	private static native int FmrFingerViewSetMinutiaFourNeighbor(HNObject handle, int baseIndex,
		int index, BDIFFPMinutiaNeighborData value);

	/**
	 * Addresses neighbor entries as (baseIndex = minutia position, index = neighbor slot 0..3).
	 * Only per-slot get, bulk get and per-slot set are mapped. Every hook that would add, insert,
	 * remove, clear or change capacity throws, so the number of slots cannot be changed from Java.
	 */
	public static final class MinutiaFourNeighborsCollection
		extends
		NStructureArrayCollection<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData, FMRMinutia> {

		protected MinutiaFourNeighborsCollection(FMRFingerView owner, MinutiaCollection ownerArray) {
			super(BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class, owner, ownerArray);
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
		protected int getNative(HNObject handle, int baseIndex, int index,
			BDIFFPMinutiaNeighborData value) {
			// Passes baseIndex through unchanged, so the minutia position and the slot must both
			// be valid for the native side.
			return FmrFingerViewGetMinutiaFourNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex,
			NStructureArray<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData> rValue, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValue,
			IntByReference rCount) {
			// Bulk read of all neighbor entries of one minutia, with the native side reporting the
			// count it wrote.
			return FmrFingerViewGetMinutiaFourNeighbors(handle, baseIndex, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index,
			BDIFFPMinutiaNeighborData value) {
			// Overwrites one existing neighbor slot in place; this is the only write path in this
			// collection.
			return FmrFingerViewSetMinutiaFourNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, BDIFFPMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex,
			BDIFFPMinutiaNeighborData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index,
			BDIFFPMinutiaNeighborData value) {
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

		@Override
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			// every minutia has a fixed number of four neighbors
			rValue.setValue(4);
			// No native call is made here: the size is written directly and 0 is returned where
			// the other hooks return a native status.
			return 0;
		}
	}

	private static native int FmrFingerViewGetMinutiaEightNeighbor(HNObject handle, int baseIndex,
		int index, BDIFFPMinutiaNeighborData value);

	private static native int FmrFingerViewGetMinutiaEightNeighbors(HNObject handle, int baseIndex,
		PointerByReference rarValue, IntByReference rCount);

	private static native int FmrFingerViewSetMinutiaEightNeighbor(HNObject handle, int baseIndex,
		int index, BDIFFPMinutiaNeighborData value);

	/**
	 * Same two-level layout as the four-neighbor collection, but with slots 0..7; it reaches the
	 * native eight-neighbor functions.
	 */
	public static final class MinutiaEightNeighborsCollection
		extends
		NStructureArrayCollection<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData, FMRMinutia> {

		protected MinutiaEightNeighborsCollection(FMRFingerView owner, MinutiaCollection ownerArray) {
			super(BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class, owner, ownerArray);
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
		protected int getNative(HNObject handle, int baseIndex, int index,
			BDIFFPMinutiaNeighborData value) {
			// Reads one of the eight neighbor slots of the minutia at baseIndex.
			return FmrFingerViewGetMinutiaEightNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex,
			NStructureArray<BDIFFPMinutiaNeighbor, BDIFFPMinutiaNeighborData> rValue, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValue,
			IntByReference rCount) {
			// Bulk read of the eight neighbor entries of the minutia at baseIndex.
			return FmrFingerViewGetMinutiaEightNeighbors(handle, baseIndex, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index,
			BDIFFPMinutiaNeighborData value) {
			// Per-slot overwrite, the only write path in this collection; every structural change
			// throws.
			return FmrFingerViewSetMinutiaEightNeighbor(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, BDIFFPMinutiaNeighborData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex,
			BDIFFPMinutiaNeighborData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index,
			BDIFFPMinutiaNeighborData value) {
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

		@Override
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			// every minutia has a fixed number of eight neighbors
			rValue.setValue(8);
			// Returns the fixed size without asking native code, as the four-neighbor collection
			// does.
			return 0;
		}
	}

	/**
	 * Native core list functions, used only by CoreCollection.
	 */
	private static native int FmrFingerViewGetCoreCount(HNObject handle, IntByReference rCount);

	private static native int FmrFingerViewGetCore(HNObject handle, int index, FMRCoreData value);

	private static native int FmrFingerViewGetCores(HNObject handle, PointerByReference rarcores,
		IntByReference rCount);

	private static native int FmrFingerViewSetCore(HNObject handle, int index, FMRCoreData value);

	private static native int FmrFingerViewAddCoreEx(HNObject handle, FMRCoreData value,
		IntByReference rIndex);

	private static native int FmrFingerViewInsertCore(HNObject handle, int index, FMRCoreData value);

	private static native int FmrFingerViewRemoveCoreAt(HNObject handle, int index);

	private static native int FmrFingerViewClearCores(HNObject handle);

	private static native int FmrFingerViewGetCoreCapacity(HNObject handle, IntByReference rValue);

	private static native int FmrFingerViewSetCoreCapacity(HNObject handle, int value);

	/**
	 * Has the same operation set as MinutiaCollection, backed by the native core functions.
	 */
	public static final class CoreCollection extends NStructureCollection<FMRCore, FMRCoreData> {

		protected CoreCollection(FMRFingerView owner) {
			super(FMRCore.class, FMRCoreData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, FMRCoreData value) {
			return FmrFingerViewGetCore(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<FMRCore, FMRCoreData> rValue,
			int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValue,
			IntByReference rCount) {
			// Bulk read in which the native side writes the array pointer and the core count.
			return FmrFingerViewGetCores(handle, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, FMRCoreData value) {
			return FmrFingerViewSetCore(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, FMRCoreData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, FMRCoreData value, IntByReference rIndex) {
			// Appends a core and writes its new index into rIndex.
			return FmrFingerViewAddCoreEx(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, FMRCoreData value) {
			// Inserts a core at the given index through the native insert.
			return FmrFingerViewInsertCore(handle, index, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FmrFingerViewRemoveCoreAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Clears every core through a single native call.
			return FmrFingerViewClearCores(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FmrFingerViewGetCoreCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FmrFingerViewSetCoreCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Core count taken from the native side each time it is asked.
			return FmrFingerViewGetCoreCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Native delta list functions, used only by DeltaCollection.
	 */
	private static native int FmrFingerViewGetDeltaCount(HNObject handle, IntByReference rCount);

	private static native int FmrFingerViewGetDelta(HNObject handle, int index, FMRDeltaData value);

	private static native int FmrFingerViewGetDeltas(HNObject handle, PointerByReference rarDeltas,
		IntByReference rCount);

	private static native int FmrFingerViewSetDelta(HNObject handle, int index, FMRDeltaData value);

	private static native int FmrFingerViewAddDeltaEx(HNObject handle, FMRDeltaData value,
		IntByReference rIndex);

	private static native int FmrFingerViewInsertDelta(HNObject handle, int index, FMRDeltaData value);

	private static native int FmrFingerViewRemoveDeltaAt(HNObject handle, int index);

	private static native int FmrFingerViewClearDeltas(HNObject handle);

	private static native int FmrFingerViewGetDeltaCapacity(HNObject handle, IntByReference rValue);

	private static native int FmrFingerViewSetDeltaCapacity(HNObject handle, int value);

	/**
	 * Has the same operation set as MinutiaCollection and CoreCollection, backed by the native
	 * delta functions.
	 */
	public static final class DeltaCollection extends NStructureCollection<FMRDelta, FMRDeltaData> {

		protected DeltaCollection(FMRFingerView owner) {
			super(FMRDelta.class, FMRDeltaData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, FMRDeltaData value) {
			return FmrFingerViewGetDelta(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<FMRDelta, FMRDeltaData> rValue,
			int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValue,
			IntByReference rCount) {
			// Bulk read of the deltas, with the pointer and count written by the native side.
			return FmrFingerViewGetDeltas(handle, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, FMRDeltaData value) {
			return FmrFingerViewSetDelta(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, FMRDeltaData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, FMRDeltaData value, IntByReference rIndex) {
			// Appends a delta and reports its new index through rIndex.
			return FmrFingerViewAddDeltaEx(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, FMRDeltaData value) {
			// Inserts a delta at the given index.
			return FmrFingerViewInsertDelta(handle, index, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FmrFingerViewRemoveDeltaAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FmrFingerViewClearDeltas(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FmrFingerViewGetDeltaCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FmrFingerViewSetDeltaCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Delta count is read from the native side.
			return FmrFingerViewGetDeltaCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Native quality-block list functions, used only by QualityBlockCollection.
	 */
	private static native int FmrFingerViewGetQualityBlockCount(HNObject handle,
		IntByReference rCount);

	private static native int FmrFingerViewGetQualityBlock(HNObject handle, int index,
		BDIFQualityBlockData value);

	private static native int FmrFingerViewGetQualityBlocks(HNObject handle,
		PointerByReference rarValue, IntByReference rCount);

	private static native int FmrFingerViewSetQualityBlock(HNObject handle, int index,
		BDIFQualityBlockData value);

	private static native int FmrFingerViewAddQualityBlock(HNObject handle,
		BDIFQualityBlockData value, IntByReference rIndex);

	private static native int FmrFingerViewInsertQualityBlock(HNObject handle, int index,
		BDIFQualityBlockData value);

	private static native int FmrFingerViewRemoveQualityBlockAt(HNObject handle, int index);

	private static native int FmrFingerViewClearQualityBlocks(HNObject handle);

	private static native int FmrFingerViewGetQualityBlockCapacity(HNObject handle,
		IntByReference rValue);

	private static native int FmrFingerViewSetQualityBlockCapacity(HNObject handle, int value);

	/**
	 * Has the same operation set as the other structure collections. Here the append hook calls
	 * the plain native AddQualityBlock function, which also reports the new index through rIndex.
	 */
	public static final class QualityBlockCollection extends
		NStructureCollection<BDIFQualityBlock, BDIFQualityBlockData> {

		protected QualityBlockCollection(FMRFingerView owner) {
			super(BDIFQualityBlock.class, BDIFQualityBlockData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return FmrFingerViewGetQualityBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
			NStructureArray<BDIFQualityBlock, BDIFQualityBlockData> rValue, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValue,
			IntByReference rCount) {
			// Bulk read of the quality blocks, with the pointer and count written by the native
			// side.
			return FmrFingerViewGetQualityBlocks(handle, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return FmrFingerViewSetQualityBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFQualityBlockData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFQualityBlockData value,
			IntByReference rIndex) {
			// Appends a quality block; its index is written into rIndex.
			return FmrFingerViewAddQualityBlock(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFQualityBlockData value) {
			// Inserts a quality block at a given position.
			return FmrFingerViewInsertQualityBlock(handle, index, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FmrFingerViewRemoveQualityBlockAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Clears every quality block through a single native call.
			return FmrFingerViewClearQualityBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FmrFingerViewGetQualityBlockCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FmrFingerViewSetQualityBlockCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Quality block count is read from the native side.
			return FmrFingerViewGetQualityBlockCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Native certification-block list functions, used only by CertificationBlockCollection.
	 */
	private static native int FmrFingerViewGetCertificationBlockCount(HNObject handle,
		IntByReference rCount);

	private static native int FmrFingerViewGetCertificationBlock(HNObject handle, int index,
		BDIFCertificationBlockData value);

	private static native int FmrFingerViewGetCertificationBlocks(HNObject handle,
		PointerByReference rarValue, IntByReference rCount);

	private static native int FmrFingerViewSetCertificationBlock(HNObject handle, int index,
		BDIFCertificationBlockData value);

	private static native int FmrFingerViewAddCertificationBlock(HNObject handle,
		BDIFCertificationBlockData value, IntByReference rIndex);

	private static native int FmrFingerViewInsertCertificationBlock(HNObject handle, int index,
		BDIFCertificationBlockData value);

	private static native int FmrFingerViewRemoveCertificationBlockAt(HNObject handle, int index);

	private static native int FmrFingerViewClearCertificationBlocks(HNObject handle);

	private static native int FmrFingerViewGetCertificationBlockCapacity(HNObject handle,
		IntByReference rValue);

	private static native int FmrFingerViewSetCertificationBlockCapacity(HNObject handle, int value);

	/**
	 * Has the same operation set as QualityBlockCollection, backed by the native
	 * certification-block functions; its append hook also reports the new index.
	 */
	public static final class CertificationBlockCollection
		extends NStructureCollection<BDIFCertificationBlock, BDIFCertificationBlockData> {

		protected CertificationBlockCollection(FMRFingerView owner) {
			super(BDIFCertificationBlock.class, BDIFCertificationBlockData.class, owner);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FmrFingerViewGetCertificationBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
			NStructureArray<BDIFCertificationBlock, BDIFCertificationBlockData> rValue, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValue,
			IntByReference rCount) {
			// Bulk read of the certification blocks, with the pointer and count written by the
			// native side.
			return FmrFingerViewGetCertificationBlocks(handle, rarValue, rCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FmrFingerViewSetCertificationBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFCertificationBlockData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFCertificationBlockData value,
			IntByReference rIndex) {
			// Appends a certification block and writes its index into rIndex.
			return FmrFingerViewAddCertificationBlock(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			// Inserts a certification block at a given position.
			return FmrFingerViewInsertCertificationBlock(handle, index, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FmrFingerViewRemoveCertificationBlockAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Clears every certification block through a single native call.
			return FmrFingerViewClearCertificationBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FmrFingerViewGetCertificationBlockCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FmrFingerViewSetCertificationBlockCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Certification block count is read from the native side.
			return FmrFingerViewGetCertificationBlockCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject connector, HNCallback value) {
			// As in every other collection here, change-notification hooks throw rather than
			// register a listener.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject connector, HNCallback value) {
			throw new UnsupportedOperationException();
		}
	}
}
