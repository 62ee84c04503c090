package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.images.NImage;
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

/**
 * Wraps a native face record handle. Face images are reached only through the FaceImageCollection
 * created in the constructor.
 */
public final class FCRecord extends NObject implements Cloneable {

	// ===========================================================
	// Public static fields
	// ===========================================================

	/**
	 * Flag to process only the first face image.
	 */
	public static final int FLAG_PROCESS_FIRST_FACE_IMAGE_ONLY = 0x00000100;

	/**
	 * The maximum number of face images that may be stored in a face record.
	 */
	public static final int MAX_FACE_IMAGE_COUNT = 65535;

	/**
	 * ISO standard version 1.0.
	 */
	public static final NVersion VERSION_ISO_10 = new NVersion(1, 0);

	/**
	 * ANSI standard version 1.0.
	 */
	public static final NVersion VERSION_ANSI_10 = new NVersion(1, 0);
	
	/**
	 * ISO standard version 3.0.
	 */
	public static final NVersion VERSION_ISO_30 = new NVersion(3, 0);
	
	/**
	 * Current ISO Face Record version.
	 */
	public static final NVersion VERSION_ISO_CURRENT = VERSION_ISO_30;
	
	/**
	 * Current ANSI Face Record version.
	 */
	public static final NVersion VERSION_ANSI_CURRENT = VERSION_ANSI_10;

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		Native.register(FCRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type, a factory for wrapping existing handles, and FCRFaceImage as
		// the element type the record carries.
		NTypeMap.add(new NCore.NativeTypeOf() {

					@Override
					public int typeOf(HNObjectByReference rhValue) {
						return FCRecordTypeOf(rhValue);
					}
				}, FCRecord.class, new FromHandle() {

					@Override
					public NObject fromHandle(HNObject handle) {
						// Wraps with claimHandle false, whereas the public constructors pass true
						// for handles they have just created.
						return new FCRecord(handle, false);
					}
				}, FCRFaceImage.class);
	}

	// ===========================================================
	// Public native methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FCRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when it was not taken over
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private static native int FCRecordAddFaceImageEx(HNObject handle, HNObject hFaceImage, IntByReference rIndex);

	private static native int FCRecordClearFaceImages(HNObject handle);

	/**
	 * Standard and flags travel as ints, and the version as the packed short that
	 * NVersion.getValue returns.
	 */
	private static native int FCRecordCreateEx(int standard, short version, int flags, HNObjectByReference rhValue);

	private static native int FCRecordCreateFromFCRecordEx(HNObject hSrcRecord, int flags, int standard, short version,
			HNObjectByReference rhValue);

	/**
	 * The byte count is passed explicitly, and rSize receives the number of bytes the native
	 * parser consumed.
	 */
	private static native int FCRecordCreateFromMemory(ByteBuffer buffer, NativeSize size, int flags, int standard, NativeSizeByReference rSize,
			HNObjectByReference rhValue);

	private static native int FCRecordCreateFromMemoryN(HNObject hBuffer, int flags, int standard, NativeSizeByReference rSize,
			HNObjectByReference rhValue);

	private static native int FCRecordCreateFromNImageEx(HNObject hImage, int faceImageType, int imageDataType, int flags, int standard,
			short version, HNObjectByReference rhValue);

	private static native int FCRecordGetCertificationFlag(HNObject handle, BooleanByReference rValue);

	private static native int FCRecordGetFaceImage(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int FCRecordGetFaceImageCapacity(HNObject handle, IntByReference rValue);

	private static native int FCRecordGetFaceImageCount(HNObject handle, IntByReference rValue);

	private static native int FCRecordGetStandard(HNObject handle, IntByReference rValue);

	private static native int FCRecordGetTemporalSemantics(HNObject handle, IntByReference rValue);

	private static native int FCRecordGetTemporalSemanticsInMilliseconds(HNObject handle, ShortByReference rValue);

	private static native int FCRecordGetVersion(HNObject handle, ShortByReference rValue);

	private static native int FCRecordRemoveFaceImageAt(HNObject handle, int index);

	private static native int FCRecordSetFaceImageCapacity(HNObject handle, int value);

	private static native int FCRecordSetTemporalSemantics(HNObject handle, int temporalSemantics, short value);

	private static native int FCRecordTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Private fields
	// ===========================================================

	private FaceImageCollection faceImages;

	// ===========================================================
	// Private constructor
	// ===========================================================

	private FCRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		// Created once per wrapper, so getFaceImages always returns this same instance.
		faceImages = new FaceImageCollection(this);
	}

	// ===========================================================
	// Public constructor
	// ===========================================================

	/**
	 * Creates FCRecord of specified standard and version.
	 * @param standard Standard for face record to be created in.
	 * @param version Standard version for face record to be created.
	 */
	public FCRecord(BDIFStandard standard, NVersion version) {
		// Flags default to 0 here.
		this(create(standard, version, 0), true);
	}

	/**
	 * Creates FCRecord of specified standard and version.
	 * @param standard Standard for face record to be created in.
	 * @param version Standard version for face record to be created.
	 * @param flags BDIF flags.
	 */
	public FCRecord(BDIFStandard standard, NVersion version, int flags) {
		this(create(standard, version, flags), true);
	}

	/**
	 * Creates FCRecord from face record data.
	 * @param buffer Buffer containing face record data.
	 * @param standard In which standard the buffer data was passed.
	 * @throws NullPointerException If buffer is null.
	 */
	public FCRecord(ByteBuffer buffer, BDIFStandard standard) {
		this(create(buffer, standard), true);
	}

	/**
	 * Creates FCRecord from face record data.
	 * @param buffer NBuffer containing face record data.
	 * @param standard In which standard the buffer data was passed.
	 * @throws NullPointerException If buffer is null.
	 */
	public FCRecord(NBuffer buffer, BDIFStandard standard) {
		this(create(buffer, 0, standard), true);
	}

	/**
	 * Creates FCRecord from face record data.
	 * @param buffer NBuffer containing face record data.
	 * @param flags BDIF flags.
	 * @param standard In which standard the buffer data was passed.
	 * @throws NullPointerException If buffer is null.
	 */
	public FCRecord(NBuffer buffer, int flags, BDIFStandard standard) {
		this(create(buffer, flags, standard), true);
	}

	/**
	 * Creates a new FCRecord object from an existing one in a different standard.
	 * @param srcRecord An existing FCRecord object to be converted from.
	 * @param standard Standard for the new FCRecord object to be converted to.
	 * @param version Standard version for the new FCRecord object to be converted to.
	 * @throws NullPointerException If srcRecord or version is null.
	 */
	public FCRecord(FCRecord srcRecord, BDIFStandard standard, NVersion version) {
		this(create(srcRecord, 0, standard, version), true);
	}

	/**
	 * Creates a new FCRecord object from an existing one in a different standard.
	 * @param srcRecord An existing FCRecord object to be converted from.
	 * @param flags BDIF flags.
	 * @param standard Standard for the new FCRecord object to be converted to.
	 * @param version Standard version for the new FCRecord object to be converted to.
	 * @throws NullPointerException If srcRecord or version is null.
	 */
	public FCRecord(FCRecord srcRecord, int flags, BDIFStandard standard, NVersion version) {
		this(create(srcRecord, flags, standard, version), true);
	}

	/**
	 * Creates FCRecord containing the given face image.
	 * @param nImage Face image to be used as the only face image in the constructed FCRecord.
	 * @param faceImageType Type of the face image.
	 * @param imageDataType Format of the face image.
	 * @param standard Standard for face record to be created in.
	 * @param version Standard version for face record to be created.
	 * @throws NullPointerException If nImage or version is null.
	 */
	public FCRecord(NImage nImage, FCRFaceImageType faceImageType, FCRImageDataType imageDataType, BDIFStandard standard, NVersion version) {
		this(create(nImage, faceImageType, imageDataType, 0, standard, version), true);
	}

	/**
	 * Creates FCRecord containing the given face image.
	 * @param nImage Face image to be used as the only face image in the constructed FCRecord.
	 * @param faceImageType Type of the face image.
	 * @param imageDataType Format of the face image.
	 * @param flags BDIF flags.
	 * @param standard Standard for face record to be created in.
	 * @param version Standard version for face record to be created.
	 * @throws NullPointerException If nImage or version is null.
	 */
	public FCRecord(NImage nImage, FCRFaceImageType faceImageType, FCRImageDataType imageDataType, int flags, BDIFStandard standard,
			NVersion version) {
		this(create(nImage, faceImageType, imageDataType, flags, standard, version), true);
	}

	// ===========================================================
	// Private static methods
	// ===========================================================

	private static HNObject create(BDIFStandard standard, NVersion version, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A null standard or version fails here with NullPointerException from getValue.
		NResult.check(FCRecordCreateEx(standard.getValue(), version.getValue(), flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(BDIFStandard standard, int flags) {
		return create(standard, VERSION_ISO_10, flags);
	}

	private static HNObject create(ByteBuffer buffer, BDIFStandard standard) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Only the bytes from position to limit are offered to the parser.
			NResult.check(FCRecordCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, standard.getValue(), rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advances the buffer past the bytes that were read
			((Buffer) buffer).position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int flags, BDIFStandard standard) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// An NBuffer has no position to advance, so the consumed size in rSize goes unused.
		NResult.check(FCRecordCreateFromMemoryN(buffer.getHandle(), flags, standard.getValue(), rSize, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(FCRecord srcRecord, int flags, BDIFStandard standard, NVersion version) {
		if (srcRecord == null) {
			throw new NullPointerException("srcRecord");
		}
		if (version == null) {
			throw new NullPointerException("version");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The new native record is a separate object in the target standard and version. The
		// source record is only read.
		NResult.check(FCRecordCreateFromFCRecordEx(srcRecord.getHandle(), flags, standard.getValue(), version.getValue(), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(NImage nImage, FCRFaceImageType faceImageType, FCRImageDataType imageDataType, int flags,
			BDIFStandard standard, NVersion version) {
		if (nImage == null) {
			throw new NullPointerException("nImage");
		}
		if (version == null) {
			throw new NullPointerException("version");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The image becomes the single face image of the new record.
		NResult.check(FCRecordCreateFromNImageEx(nImage.getHandle(), faceImageType.getValue(), imageDataType.getValue(), flags,
				standard.getValue(), version.getValue(), rhValue));
		return rhValue.getValue();
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	/**
	 * Sets temporal semantics.
	 * @param value Face temporal semantics.
	 * @param valueInMilliseconds Any non negative number in range of <b>unsigned short</b> to set nr_ms when temporal semantics is
	 *        {@link BDIFFaceTemporalSemantics#NUMBER_OF_MILLISECONDS}.
	 * @throws IllegalArgumentException If <i><b>valueInMilliseconds</b></i> is less than <b>0</b>.
	 * @throws IllegalArgumentException If <i><b>valueInMilliseconds</b></i> is greater than <b>65535</b>.
	 */
	public void setTemporalSemantics(BDIFFaceTemporalSemantics value, int valueInMilliseconds) {
		// Limits the value to 0..65535, the range of an unsigned 16-bit native field.
		if (valueInMilliseconds < 0) {
			throw new IllegalArgumentException("valueInMilliseconds is less than zero");
		}
		if (valueInMilliseconds > 65535) {
			throw new IllegalArgumentException("valueInMilliseconds is greater than maximal allowed value");
		}
		// The cast wraps values above 32767 to negative shorts, so 40000 is sent as -25536, whose
		// bits the native side reads as 40000.
		NResult.check(FCRecordSetTemporalSemantics(getHandle(), value.getValue(), (short) valueInMilliseconds));
	}

	/**
	 * Gets FCRecord standard.
	 * @return BDIF standard.
	 */
	public BDIFStandard getStandard() {
		IntByReference rValue = new IntByReference();
		NResult.check(FCRecordGetStandard(getHandle(), rValue));
		return BDIFStandard.get(rValue.getValue());
	}

	/**
	 * Gets FCRecord version.
	 * @return Version.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FCRecordGetVersion(getHandle(), rValue));
		// The native version comes back as one packed short, which NVersion unpacks.
		return new NVersion(rValue.getValue());
	}

	/**
	 * Gets the certification flag of the face record.
	 * @return <b>true</b> if the certification flag is set; otherwise, <b>false</b>.
	 */
	public boolean isCertificationFlag() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(FCRecordGetCertificationFlag(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the temporal semantics of the face record.
	 * @return The temporal semantics.
	 */
	public BDIFFaceTemporalSemantics getTemporalSemantics() {
		IntByReference rValue = new IntByReference();
		NResult.check(FCRecordGetTemporalSemantics(getHandle(), rValue));
		return BDIFFaceTemporalSemantics.get(rValue.getValue());
	}

	/**
	 * Sets temporal semantics with zero milliseconds.
	 * @param value New temporal semantics.
	 */
	public void setTemporalSemantics(BDIFFaceTemporalSemantics value) {
		// Zero milliseconds passes the range check and is used for semantics that carry no
		// millisecond count.
		setTemporalSemantics(value, 0);
	}

	/**
	 * Gets temporal semantics value in milliseconds.
	 * @return Number of milliseconds.
	 */
	public int getTemporalSemanticsInMilliseconds() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FCRecordGetTemporalSemanticsInMilliseconds(getHandle(), rValue));
		// The mask undoes the signed short, so -25536 is returned as 40000.
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Sets temporal semantics to {@link BDIFFaceTemporalSemantics#NUMBER_OF_MILLISECONDS} with the given number of milliseconds.
	 * @param value Temporal semantics in milliseconds.
	 */
	public void setTemporalSemanticsInMilliseconds(int value) {
		// Same 0..65535 range check as setTemporalSemantics.
		setTemporalSemantics(BDIFFaceTemporalSemantics.NUMBER_OF_MILLISECONDS, value);
	}

	/**
	 * Gets collection of FCRFaceImage.
	 * @return Collection of face images.
	 */
	public FaceImageCollection getFaceImages() {
		return faceImages;
	}

	/**
	 * Collection of {@link FCRFaceImage}.
	 */
	public static final class FaceImageCollection extends NObjectCollection<FCRFaceImage> {

		// ===========================================================
		// Package protected constructor
		// ===========================================================

		FaceImageCollection(FCRecord owner) {
			// The owner supplies the record handle that every native call below receives.
			super(FCRFaceImage.class, owner);
		}

		// ===========================================================
		// Protected methods from NObjectCollection
		// ===========================================================

		@Override
		protected int clearNative(HNObject handle) {
			return FCRecordClearFaceImages(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return FCRecordGetFaceImage(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FCRecordGetFaceImageCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FCRecordSetFaceImageCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FCRecordGetFaceImageCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FCRecordRemoveFaceImageAt(handle, index);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// There is no conversion from arbitrary objects to face images, so adding anything
			// other than an FCRFaceImage cannot be routed through this hook.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<FCRFaceImage> values, int valuesLength) {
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

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// The native record picks the position and reports it through rIndex.
			return FCRecordAddFaceImageEx(handle, hValue, rIndex);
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
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

	}
}
