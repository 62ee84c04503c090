package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
import com.pelnenor.biometrics.standards.jna.BDIFCertificationBlockData;
import com.pelnenor.biometrics.standards.jna.BDIFFPAnnotationData;
import com.pelnenor.biometrics.standards.jna.BDIFFPExtendedDataData;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Represents a fingerprint image view of a finger image record (FIR).
 */
public final class FIRFingerView extends NObject {

	/**
	 * Maximum allowed number of annotation items.
	 */
	public static final int MAX_ANNOTATION_COUNT = 4;
	/**
	 * Maximum allowed number of finger segment items.
	 */
	public static final int MAX_FINGER_SEGMENT_COUNT = 4;
	/**
	 * Maximum allowed number of vendor extended data items.
	 */
	public static final int MAX_VENDOR_EXTENDED_DATA_COUNT = 65279;

	static {
		// Native.register binds every static native method below to the export of the same name in
		// NBiometrics.NATIVE_LIBRARY. Renaming one of those methods, or changing its parameter
		// types, breaks that binding.
		Native.register(FIRFingerView.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			// The type map learns this class's native type through FirFingerViewTypeOf and builds
			// wrappers for handles it meets. handleOwner false makes such a wrapper only reference
			// the handle instead of taking ownership of it.
			public int typeOf(HNObjectByReference rhValue) {return FirFingerViewTypeOf(rhValue); }},
			FIRFingerView.class, new NObject.FromHandle() { public NObject fromHandle(HNObject handle) { return new FIRFingerView(handle, false); }},
			FIRFingerViewSegment.class,
			BDIFTypes.class,
			NImage.class);
	}

	/**
	 * This returns a new handle that the caller owns. The public constructor passes true as
	 * handleOwner, so the new FIRFingerView takes over that reference. A null standard or version
	 * throws NullPointerException from getValue before any native call.
	 */
	private static HNObject create(BDIFStandard standard, NVersion version) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewCreate(standard.getValue(), version.getValue(), rhValue));
		return rhValue.getValue();
	}

	/**
	 * Gets native type of the class.
	 * 
	 * @return Native {@link NType} of the class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// fromHandle wraps the reference that the native call handed over. hValue is cleared
			// only after wrapping succeeds, so the finally block releases the handle only when
			// fromHandle threw and nothing else holds it.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			// This is reached with a non-null handle only if fromHandle threw before hValue was
			// cleared. On the normal path the returned NType owns the reference.
			unref(hValue);
		}
	}

	/**
	 * Constructor for internal use only!
	 * 
	 * @param handle Handle to unmanaged object.
	 * @param handleOwner Should current object be treated as object owner or handle should just be
	 *	 referenced.
	 */
	private FIRFingerView(HNObject handle, boolean handleOwner) {
		super(handle, handleOwner);
	}

	/**
	 * Creates a new finger view object.
	 * 
	 * @param standard A {@link BDIFStandard} value that specifies the standard to apply to the
	 * new object.
	 * @param version A {@link NVersion} that specifies the version of the standard to apply to
	 * the new object.
	 */
	public FIRFingerView(BDIFStandard standard, NVersion version) {
		// The this(...) call must be the first statement, so the native object is created in the
		// static helper and its handle is handed to the private constructor.
		this(create(standard, version), true);
	}
	/**
	 * Exports the finger view to an NImage.
	 * 
	 * @return An NImage that contains the fingerprint image.
	 */
	public NImage toNImage() {
		// Flag value 0 is used when no flags are given; setImage(NImage) does the same.
		return toNImage(0);
	}
	/**
	 * Exports the finger view to an NImage.
	 * 
	 * @param flags Export flags.
	 * @return An NImage that contains the fingerprint image.
	 */
	public NImage toNImage(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewToNImage(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// This is the same ownership hand-off as in nativeTypeOf. On success the returned
			// NImage holds the reference, and on failure the finally block drops it so the native
			// image does not outlive the call.
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	/**
	 * Sets an image to finger view image record.
	 * 
	 * @param image Image to set.
	 */
	public void setImage(NImage image) {
		setImage(image, 0);
	}
	/**
	 * Sets an image to finger view image record.
	 * 
	 * @param image Image to set.
	 * @param flags Flags passed to the native setter.
	 */
	public void setImage(NImage image, int flags) {
		// The explicit check makes a null image fail with a NullPointerException named "image",
		// before image.getHandle() is reached.
		if (image == null) throw new NullPointerException("image");
		NResult.check(FirFingerViewSetImage(getHandle(), flags, image.getHandle()));
	}

	/**
	 * Gets owner FIRecord of the object.
	 * 
	 * @return FIRecord object that owns this object or <strong>null</strong> if object has no owner.
	 */
	@Override
	public final FIRecord getOwner() {
		// The cast requires the owner to be a FIRecord. A view with no owner returns null, since
		// casting null yields null.
		return (FIRecord) super.getOwner();
	}

	/**
	 * Gets the standard that this finger view object is applied to.
	 * 
	 * @return A {@link BDIFStandard} value that specifies the applied standard.
	 */
	public BDIFStandard getStandard() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetStandard(getHandle(), rValue));
		return BDIFStandard.get(rValue.getValue());
	}
	/**
	 * Gets the version of the standard this finger view object is applied to.
	 * 
	 * @return A NVersion that specifies the version of the applied standard.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVersion(getHandle(), rValue));
		// The version is carried as a 16-bit short, the same width that create sends through
		// version.getValue().
		return new NVersion(rValue.getValue());
	}
	/**
	 * Gets the finger position code.
	 * 
	 * @return A {@link BDIFFPPosition} value that specifies the position.
	 */
	public BDIFFPPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetPosition(getHandle(), rValue));
		return BDIFFPPosition.get(rValue.getValue());
	}
	/**
	 * Sets the finger position code.
	 * 
	 * @param value A {@link BDIFFPPosition} value that specifies the position.
	 */
	public void setPosition(BDIFFPPosition value) {
		// A null value throws NullPointerException from getValue before the native setter runs.
		// The same holds for every enum setter in this class.
		NResult.check(FirFingerViewSetPosition(getHandle(), value.getValue()));
	}
	/**
	 * Gets capture date and time.
	 * 
	 * @return A structure that specifies the capture date and time.
	 */
	public BDIFCaptureDateTime getCaptureDateAndTime() {
		// The native call fills the JNA structure, and getObject converts it inside the try,
		// before dispose releases it. Moving the conversion after the finally block would read a
		// structure that has already been disposed.
		BDIFCaptureDateTimeData value = new BDIFCaptureDateTimeData();
		try {
			NResult.check(FirFingerViewGetCaptureDateAndTime(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}
	/**
	 * Sets the capture date and time.
	 * 
	 * @param value A structure that specifies the capture date and time.
	 */
	public void setCaptureDateAndTime(BDIFCaptureDateTime value) {
		BDIFCaptureDateTimeData v = new BDIFCaptureDateTimeData();
		try {
			// setObject sits inside the try, so the structure is disposed even when converting
			// value throws.
			v.setObject(value);
			NResult.check(FirFingerViewSetCaptureDateAndTime(getHandle(), v));
		} finally {
			v.dispose();
		}
	}
	/**
	 * Gets the device capture technology used to capture the finger.
	 * 
	 * @return A {@link BDIFFPCaptureDeviceTechnology} value that specifies the capture device
	 * technology used to capture the image contained within this finger view instance.
	 */
	public BDIFFPCaptureDeviceTechnology getCaptureDeviceTechnology() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetCaptureDeviceTechnology(getHandle(), rValue));
		return BDIFFPCaptureDeviceTechnology.get(rValue.getValue());
	}
	/**
	 * Sets the device capture technology used to capture the finger.
	 * 
	 * @param value A {@link BDIFFPCaptureDeviceTechnology} value that specifies the capture device
	 * technology used to capture the image contained within this finger view instance.
	 */
	public void setCaptureDeviceTechnology(BDIFFPCaptureDeviceTechnology value) {
		NResult.check(FirFingerViewSetCaptureDeviceTechnology(getHandle(), value.getValue()));
	}
	/**
	 * Gets the scanner vendor identification code.
	 * 
	 * @return An integer that specifies the vendor identification code.
	 */
	public int getCaptureDeviceVendorId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetCaptureDeviceVendorId(getHandle(), rValue));
		// The native field is unsigned 16-bit, but JNA fills a signed short, so the mask restores
		// the range 0 to 65535. A stored 40000 arrives as -25536 and masks back to 40000.
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the scanner vendor identification code.
	 * 
	 * @param value An integer from 0 to 65535 that specifies the vendor identification code.
	 */
	public void setCaptureDeviceVendorId(int value) {
		// Both bounds are checked because (short)value keeps only the low 16 bits, so 65536 would
		// become 0 and 70000 would become 4464. Inside 0 to 65535 the cast can be undone: 65535 is
		// sent as -1, and the getter's mask turns it back into 65535.
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetCaptureDeviceVendorId(getHandle(), (short)value));
	}
	/**
	 * Gets the scanner type identification code.
	 * 
	 * @return An integer that specifies the type identification code.
	 */
	public int getCaptureDeviceTypeId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetCaptureDeviceTypeId(getHandle(), rValue));
		// The mask restores the unsigned range, as in getCaptureDeviceVendorId.
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the scanner type identification code.
	 * 
	 * @param value An integer from 0 to 65535 that specifies the type identification code.
	 */
	public void setCaptureDeviceTypeId(int value) {
		// This uses the same 0 to 65535 check as the vendor id, so the short cast below keeps
		// every bit.
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetCaptureDeviceTypeId(getHandle(), (short)value));
	}
	/**
	 * Gets the view number, which indicates the number of the view when multiple views of the same
	 * finger are captured.
	 * 
	 * @return An integer that specifies the view number.
	 */
	public int getViewNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetViewNumber(getHandle(), rValue));
		// This class only reads the view number; no setter is declared for it.
		return rValue.getValue();
	}
	/**
	 * Gets the quality of the finger view image.
	 * 
	 * @return A byte value that specifies the image quality.
	 */
	public byte getImageQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewGetImageQuality(getHandle(), rValue));
		// The byte is returned unmasked, so a stored quality above 127 reads as negative here; 200
		// comes back as -56. Callers that want 0 to 255 must apply & 0xFF themselves.
		return rValue.getValue();
	}
	/**
	 * Sets the quality of the finger view image.
	 * 
	 * @param value A byte value that specifies the image quality.
	 */
	public void setImageQuality(byte value) {
		// There is no range check. Values 128 to 255 have to be passed in their signed form, for
		// example (byte)200, which is -56.
		NResult.check(FirFingerViewSetImageQuality(getHandle(), value));
	}
	/**
	 * Gets the scale units used for scan and image resolution.
	 * 
	 * @return A {@link BDIFScaleUnits} value that specifies the scale units.
	 */
	public BDIFScaleUnits getScaleUnits() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetScaleUnits(getHandle(), rValue));
		return BDIFScaleUnits.get(rValue.getValue());
	}
	/**
	 * Sets the scale units used for scan and image resolution.
	 * 
	 * @param value A {@link BDIFScaleUnits} value that specifies the scale units.
	 */
	public void setScaleUnits(BDIFScaleUnits value) {
		NResult.check(FirFingerViewSetScaleUnits(getHandle(), value.getValue()));
	}
	/**
	 * Gets the horizontal scan resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @return An integer value that represents the horizontal scan resolution in pixels per
	 * <strong>BDIFScaleUnits</strong>.
	 */
	public int getHorzScanResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetHorzScanResolution(getHandle(), rValue));
		// The mask makes a resolution stored above 32767 read as positive; for example, -32768
		// becomes 32768.
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the horizontal scan resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @param value An integer value that represents the horizontal scan resolution in pixels per
	 * <strong>BDIFScaleUnits</strong>.
	 */
	public void setHorzScanResolution(int value) {
		// Range check before the 16-bit cast; a resolution of 65536 would otherwise be sent as 0.
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetHorzScanResolution(getHandle(), (short)value));
	}
	/**
	 * Gets the vertical scan resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @return An integer value that represents the vertical scan resolution in pixels per
	 * <strong>BDIFScaleUnits</strong>.
	 */
	public int getVertScanResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVertScanResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the vertical scan resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @param value An integer value that represents the vertical scan resolution in pixels per
	 * <strong>BDIFScaleUnits</strong>.
	 */
	public void setVertScanResolution(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetVertScanResolution(getHandle(), (short)value));
	}
	/**
	 * Gets the horizontal image resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @return An integer value that represents the horizontal image resolution in pixels per
	 * <strong>BDIFScaleUnits</strong> unit.
	 */
	public int getHorzImageResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetHorzImageResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the horizontal image resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @param value An integer value that represents the horizontal image resolution in pixels per
	 * <strong>BDIFScaleUnits</strong> unit.
	 */
	public void setHorzImageResolution(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetHorzImageResolution(getHandle(), (short)value));
	}
	/**
	 * Gets the vertical image resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @return An integer value that represents the vertical image resolution in pixels per
	 * <strong>BDIFScaleUnits</strong> unit.
	 */
	public int getVertImageResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVertImageResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the vertical image resolution, in pixels per <strong>BDIFScaleUnits</strong>.
	 * 
	 * @param value An integer value that represents the vertical image resolution in pixels per
	 * <strong>BDIFScaleUnits</strong> unit.
	 */
	public void setVertImageResolution(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetVertImageResolution(getHandle(), (short)value));
	}
	/**
	 * Gets the fingerprint image pixel depth (bits per pixel).
	 * 
	 * @return The fingerprint image pixel depth, in bits per pixel.
	 */
	public byte getPixelDepth() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewGetPixelDepth(getHandle(), rValue));
		// The byte is unmasked, as in getImageQuality, so a depth above 127 would read as
		// negative.
		return rValue.getValue();
	}
	/**
	 * Sets the fingerprint image pixel depth (bits per pixel).
	 * 
	 * @param value The fingerprint image pixel depth, in bits per pixel.
	 */
	public void setPixelDepth(byte value) {
		// The byte is passed through as given; no range is checked on the Java side.
		NResult.check(FirFingerViewSetPixelDepth(getHandle(), value));
	}
	/**
	 * Gets algorithm of finger image compression.
	 * 
	 * @return A value that represents image compression algorithm.
	 */
	public FIRImageCompressionAlgorithm getImageCompressionAlgorithm() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetImageCompressionAlgorithm(getHandle(), rValue));
		return FIRImageCompressionAlgorithm.get(rValue.getValue());
	}
	/**
	 * Sets algorithm of finger image compression.
	 * 
	 * @param value A value that represents image compression algorithm.
	 */
	public void setImageCompressionAlgorithm(FIRImageCompressionAlgorithm value) {
		NResult.check(FirFingerViewSetImageCompressionAlgorithm(getHandle(), value.getValue()));
	}
	/**
	 * Gets the type of capture process and finger.
	 * 
	 * @return A {@link BDIFFPImpressionType} value that specifies the type of capture process used to
	 * capture the set of impressions stored in the finger view.
	 */
	public BDIFFPImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetImpressionType(getHandle(), rValue));
		return BDIFFPImpressionType.get(rValue.getValue());
	}
	/**
	 * Sets the type of capture process and finger.
	 * 
	 * @param value A {@link BDIFFPImpressionType} value that specifies the type of capture process used to
	 * capture the set of impressions stored in the finger view.
	 */
	public void setImpressionType(BDIFFPImpressionType value) {
		NResult.check(FirFingerViewSetImpressionType(getHandle(), value.getValue()));
	}

	/**
	 * Gets the horizontal line length for the finger view.
	 * 
	 * @return The horizontal line length.
	 */
	public int getHorzLineLength() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetHorzLineLength(getHandle(), rValue));
		// The mask restores the unsigned 16-bit line length.
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the horizontal line length for the finger view.
	 * 
	 * @param value The horizontal line length, from 0 to 65535.
	 */
	public void setHorzLineLength(int value) {
		// Range check before the 16-bit cast; a line length of 70000 would otherwise be sent as
		// 4464.
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetHorzLineLength(getHandle(), (short)value));
	}
	/**
	 * Gets the vertical line length for the finger view.
	 * 
	 * @return The vertical line length.
	 */
	public int getVertLineLength() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVertLineLength(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the vertical line length for the finger view.
	 * 
	 * @param value The vertical line length, from 0 to 65535.
	 */
	public void setVertLineLength(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetVertLineLength(getHandle(), (short)value));
	}
	/**
	 * Gets the raw image data.
	 * 
	 * @return An NBuffer that specifies the data contained in the finger view.
	 */
	public NBuffer getImageData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewGetImageDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// This is the same hand-off pattern. The NBuffer takes the reference, and hValue is
			// nulled so the finally block releases it only if wrapping failed.
			NBuffer value = fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	/**
	 * Sets raw image data.
	 * 
	 * @param value An NBuffer that specifies the data contained in the finger view.
	 */
	public void setImageData(NBuffer value) {
		// The explicit check makes a null buffer fail with a NullPointerException named "value",
		// before value.getHandle() is reached.
		if (value == null) throw new NullPointerException("value");
		NResult.check(FirFingerViewSetImageDataN(getHandle(), value.getHandle()));
	}

	/**
	 * Gets finger view segmentation status.
	 * 
	 * @return A {@link BDIFFPSegmentationStatus} value that specifies whether the finger view is
	 * segmented or not.
	 */
	public BDIFFPSegmentationStatus getSegmentationStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetSegmentationStatus(getHandle(), rValue));
		return BDIFFPSegmentationStatus.get(rValue.getValue());
	}
	/**
	 * Sets finger view segmentation status.
	 * 
	 * @param value A {@link BDIFFPSegmentationStatus} value that specifies whether the finger view is
	 * segmented or not.
	 */
	public void setSegmentationStatus(BDIFFPSegmentationStatus value) {
		NResult.check(FirFingerViewSetSegmentationStatus(getHandle(), value.getValue()));
	}
	/**
	 * Gets the identifier of the owner of the finger view segmentation software.
	 * 
	 * @return An integer value that specifies the identifier of the organization owning the fingerprint
	 * segmentation method or software.
	 */
	public int getSegmentationOwnerId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetSegmentationOwnerId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the identifier of the owner of the finger view segmentation software.
	 * 
	 * @param value An integer value from 0 to 65535 that specifies the identifier of the organization
	 * owning the fingerprint segmentation method or software.
	 */
	public void setSegmentationOwnerId(int value) {
		// This is the same 0 to 65535 check, keeping the short cast lossless for the owner id.
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetSegmentationOwnerId(getHandle(), (short)value));
	}
	/**
	 * Gets the identification code of the segmentation algorithm used to process this finger view
	 * image.
	 * 
	 * @return An integer value that specifies the identification code of the fingerprint segmentation
	 * method or software.
	 */
	public int getSegmentationAlgorithmId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetSegmentationAlgorithmId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the identification code of the segmentation algorithm used to process this finger view
	 * image.
	 * 
	 * @param value An integer value from 0 to 65535 that specifies the identification code of the
	 * fingerprint segmentation method or software.
	 */
	public void setSegmentationAlgorithmId(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetSegmentationAlgorithmId(getHandle(), (short)value));
	}
	/**
	 * Gets the segmentation quality score.
	 * 
	 * @return A byte value that specifies the segmentation quality score.
	 */
	public byte getSegmentationQualityScore() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewGetSegmentationQualityScore(getHandle(), rValue));
		// The byte is unmasked, so a score above 127 reads as negative; 255 comes back as -1.
		return rValue.getValue();
	}
	/**
	 * Sets the segmentation quality score.
	 * 
	 * @param value A byte value that specifies the segmentation quality score.
	 */
	public void setSegmentationQualityScore(byte value) {
		// The byte is passed through unchecked; scores above 127 must be given in signed form.
		NResult.check(FirFingerViewSetSegmentationQualityScore(getHandle(), value));
	}
	/**
	 * Gets the identifier of the organization owning the algorithm used to determine the fingerprint
	 * image quality.
	 * 
	 * @return An integer that specifies the identifier of the organization owning the algorithm used to
	 * determine the fingerprint image quality.
	 */
	public int getSegmentationFingerImageQualityAlgorithmOwnerId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetSegmentationFingerImageQualityAlgorithmOwnerId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the identifier of the organization owning the algorithm used to determine the fingerprint
	 * image quality.
	 * 
	 * @param value An integer from 0 to 65535 that specifies the identifier of the organization owning
	 * the algorithm used to determine the fingerprint image quality.
	 */
	public void setSegmentationFingerImageQualityAlgorithmOwnerId(int value) {
		// This is the same 0 to 65535 check, keeping the short cast lossless for the quality
		// algorithm owner id.
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetSegmentationFingerImageQualityAlgorithmOwnerId(getHandle(), (short)value));
	}
	/**
	 * Gets the identification code of the algorithm used to determine fingerprint image quality for
	 * this finger view image.
	 * 
	 * @return An integer that specifies the identification code of the algorithm used to determine
	 * fingerprint image quality for this finger view.
	 */
	public int getSegmentationFingerImageQualityAlgorithmId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetSegmentationFingerImageQualityAlgorithmId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}
	/**
	 * Sets the identification code of the algorithm used to determine fingerprint image quality for
	 * this finger view image.
	 * 
	 * @param value An integer from 0 to 65535 that specifies the identification code of the algorithm
	 * used to determine fingerprint image quality for this finger view.
	 */
	public void setSegmentationFingerImageQualityAlgorithmId(int value) {
		if (value < 0) throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF) throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetSegmentationFingerImageQualityAlgorithmId(getHandle(), (short)value));
	}

	/**
	 * Gets the comment of the finger view.
	 * 
	 * @return A string that specifies the comment for object.
	 */
	public final String getComment() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(FirFingerViewGetComment(getHandle(), rhValue));
		try {
			// The native string is converted before it is freed. The try starts only after
			// NResult.check has passed, so nothing is freed when the getter itself failed.
			return NTypes.toString(rhValue.getValue());
		} finally {
			// This frees the native string returned by FirFingerViewGetComment, whether or not
			// toString threw.
			NTypes.free(rhValue.getValue());
		}
	}
	/**
	 * Sets the comment of the finger view.
	 * 
	 * @param value A string that specifies the comment for object.
	 */
	public final void setComment(String value) {
		// The Java string is wrapped as a native string only for the duration of the call. dispose
		// runs on both success and failure.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(FirFingerViewSetCommentN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * This returns the same collection instance on every call, built once per view. Reads and
	 * writes go through the native quality block functions, so the collection shows the current
	 * native contents, not a snapshot.
	 */
	public QualityBlockCollection getQualityBlocks() {
		return qualityBlocks;
	}

	/**
	 * This returns the single certification block collection of this view, backed by the native
	 * certification block functions.
	 */
	public CertificationBlockCollection getCertificationBlocks() {
		return certificationBlocks;
	}

	/**
	 * This returns the single finger segment collection of this view; its items are
	 * FIRFingerViewSegment objects, not structures.
	 */
	public FingerSegmentCollection getFingerSegments() {
		return fingerSegments;
	}

	/**
	 * This returns the single annotation collection of this view, backed by the native annotation
	 * functions.
	 */
	public AnnotationCollection getAnnotations() {
		return annotations;
	}

	/**
	 * This returns the single vendor extended data collection of this view, backed by the native
	 * vendor extended data functions.
	 */
	public VendorExtendedDataCollection getVendorExtendedData() {
		return vendorExtendedData;
	}

	//==========================================================
	// Collections declaration
	//==========================================================

	private VendorExtendedDataCollection vendorExtendedData;
	private AnnotationCollection annotations;
	private FingerSegmentCollection fingerSegments;
	private CertificationBlockCollection certificationBlocks;
	private QualityBlockCollection qualityBlocks;

	//==========================================================
	// Collections initialization
	//==========================================================

	{
		// Instance initializers run after super(handle, handleOwner) returns, so the handle is
		// already set when each collection receives this. Both public and private construction
		// pass through here exactly once, because the public constructor delegates to the private
		// one.
		certificationBlocks = new CertificationBlockCollection(this);
		qualityBlocks = new QualityBlockCollection(this);
		fingerSegments = new FingerSegmentCollection(this);
		annotations = new AnnotationCollection(this);
		vendorExtendedData = new VendorExtendedDataCollection(this);
	}

	//==========================================================
	// Collections definition
	//==========================================================

	public static final class QualityBlockCollection extends NStructureCollection<BDIFQualityBlock, BDIFQualityBlockData> {

		/**
		 * This adapter maps the generic structure-collection operations onto the native quality
		 * block functions of the owning view. Get, set, get-all with a natively supplied array,
		 * append reporting the index, insert at index, remove at index, clear, count and capacity
		 * are backed by native calls. The overrides that throw UnsupportedOperationException have
		 * no native counterpart here.
		 */
		protected QualityBlockCollection(FIRFingerView owner) {
			super(BDIFQualityBlock.class, BDIFQualityBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return FIRFingerView.FirFingerViewGetQualityBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFQualityBlock, BDIFQualityBlockData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FIRFingerView.FirFingerViewGetQualityBlocks(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return FIRFingerView.FirFingerViewSetQualityBlock(handle, index, value);
		}

		/**
		 * This overload throws. supportsAddWithOutIndex returns true, and appends go through
		 * FirFingerViewAddQualityBlock, which also reports the index the new block received.
		 */
		@Override
		protected int addNative(HNObject handle, BDIFQualityBlockData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex) {
			return FIRFingerView.FirFingerViewAddQualityBlock(handle, value, rIndex);
		}

		/**
		 * The indexed add is carried out by the native insert function, not by the append
		 * function.
		 */
		@Override
		protected int addNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return FIRFingerView.FirFingerViewInsertQualityBlock(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FIRFingerView.FirFingerViewClearQualityBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetQualityBlockCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetQualityBlockCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FIRFingerView.FirFingerViewRemoveQualityBlockAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FIRFingerView.FirFingerViewSetQualityBlockCapacity(handle, value);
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
		 * The three flags must agree with the overrides above. getAllNative throws, so
		 * supportsGetAll is false, and the whole list is read through getAllOutNative, where the
		 * native side supplies both the array and its count.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * This has the same supported and unsupported operations and flags as QualityBlockCollection,
	 * applied to certification blocks.
	 */
	public static final class CertificationBlockCollection extends NStructureCollection<BDIFCertificationBlock, BDIFCertificationBlockData> {

		protected CertificationBlockCollection(FIRFingerView owner) {
			super(BDIFCertificationBlock.class, BDIFCertificationBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FIRFingerView.FirFingerViewGetCertificationBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFCertificationBlock, BDIFCertificationBlockData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FIRFingerView.FirFingerViewGetCertificationBlocks(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FIRFingerView.FirFingerViewSetCertificationBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFCertificationBlockData value) {
			// This throws. Appends go through FirFingerViewAddCertificationBlock because
			// supportsAddWithOutIndex returns true.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFCertificationBlockData value, IntByReference rIndex) {
			return FIRFingerView.FirFingerViewAddCertificationBlock(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FIRFingerView.FirFingerViewInsertCertificationBlock(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FIRFingerView.FirFingerViewClearCertificationBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetCertificationBlockCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetCertificationBlockCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FIRFingerView.FirFingerViewRemoveCertificationBlockAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FIRFingerView.FirFingerViewSetCertificationBlockCapacity(handle, value);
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
		 * These flags must match the overrides: bulk reads use getAllOutNative, and appends use
		 * addWithOutIndexNative.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * This collection holds FIRFingerViewSegment objects passed by handle rather than structures.
	 * Clear, get, set, append, insert, remove at index, count, capacity and get-all-out call
	 * native functions. Range removal, removal by value, bulk get into a caller array and change
	 * events throw UnsupportedOperationException. Unlike the structure collections, it declares no
	 * supports flags here.
	 */
	public static final class FingerSegmentCollection extends NObjectCollection<FIRFingerViewSegment> {

		/**
		 * The constructor is package-private, while the structure collections use protected
		 * constructors. Only the initializer block of the view creates this collection.
		 */
		FingerSegmentCollection(FIRFingerView owner) {
			super(FIRFingerViewSegment.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FIRFingerView.FirFingerViewClearFingerSegments(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return FIRFingerView.FirFingerViewGetFingerSegment(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetFingerSegmentCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FIRFingerView.FirFingerViewRemoveFingerSegmentAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<FIRFingerViewSegment> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return FIRFingerView.FirFingerViewGetFingerSegments(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return FIRFingerView.FirFingerViewSetFingerSegment(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appending passes the segment's handle to the native view and returns the index it
			// was placed at through rIndex.
			return FIRFingerView.FirFingerViewAddFingerSegment(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return FIRFingerView.FirFingerViewInsertFingerSegment(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetFingerSegmentCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FIRFingerView.FirFingerViewSetFingerSegmentCapacity(handle, value);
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
	 * This has the same supported and unsupported operations and flags as QualityBlockCollection,
	 * applied to annotations.
	 */
	public static final class AnnotationCollection extends NStructureCollection<BDIFFPAnnotation, BDIFFPAnnotationData> {

		protected AnnotationCollection(FIRFingerView owner) {
			super(BDIFFPAnnotation.class, BDIFFPAnnotationData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFFPAnnotationData value) {
			return FIRFingerView.FirFingerViewGetAnnotation(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFFPAnnotation, BDIFFPAnnotationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FIRFingerView.FirFingerViewGetAnnotations(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFFPAnnotationData value) {
			return FIRFingerView.FirFingerViewSetAnnotation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFFPAnnotationData value) {
			// This throws. Appends go through FirFingerViewAddAnnotation because
			// supportsAddWithOutIndex returns true.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFFPAnnotationData value, IntByReference rIndex) {
			return FIRFingerView.FirFingerViewAddAnnotation(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFFPAnnotationData value) {
			return FIRFingerView.FirFingerViewInsertAnnotation(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FIRFingerView.FirFingerViewClearAnnotations(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetAnnotationCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetAnnotationCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FIRFingerView.FirFingerViewRemoveAnnotationAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FIRFingerView.FirFingerViewSetAnnotationCapacity(handle, value);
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

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * This has the same supported and unsupported operations and flags as QualityBlockCollection,
	 * applied to vendor extended data items.
	 */
	public static final class VendorExtendedDataCollection extends NStructureCollection<BDIFFPExtendedData, BDIFFPExtendedDataData> {

		protected VendorExtendedDataCollection(FIRFingerView owner) {
			super(BDIFFPExtendedData.class, BDIFFPExtendedDataData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFFPExtendedDataData value) {
			return FIRFingerView.FirFingerViewGetVendorExtendedData(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFFPExtendedData, BDIFFPExtendedDataData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// The bulk read binds to FirFingerViewGetVendorExtendedDatas, with the plural "Datas"
			// spelling that matches the native export.
			return FIRFingerView.FirFingerViewGetVendorExtendedDatas(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFFPExtendedDataData value) {
			return FIRFingerView.FirFingerViewSetVendorExtendedData(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFFPExtendedDataData value) {
			// This throws. Appends go through FirFingerViewAddVendorExtendedData because
			// supportsAddWithOutIndex returns true.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFFPExtendedDataData value, IntByReference rIndex) {
			return FIRFingerView.FirFingerViewAddVendorExtendedData(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFFPExtendedDataData value) {
			return FIRFingerView.FirFingerViewInsertVendorExtendedData(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FIRFingerView.FirFingerViewClearVendorExtendedData(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetVendorExtendedDataCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FIRFingerView.FirFingerViewGetVendorExtendedDataCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FIRFingerView.FirFingerViewRemoveVendorExtendedDataAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FIRFingerView.FirFingerViewSetVendorExtendedDataCapacity(handle, value);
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

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	//==========================================================
	// JNA methods declaration
	//==========================================================

	private static native int FirFingerViewCreate(int standard, short version, HNObjectByReference rhFingerView);
	/**
	 * Parameter widths must match the native signatures. 16-bit fields travel as short, 8-bit
	 * fields as byte, enumerations as int, and outputs come back through the ByReference holders
	 * or filled structures. Every function returns a result code, which the callers pass to
	 * NResult.check.
	 */
	private static native int FirFingerViewAddCertificationBlock(HNObject hFingerView, BDIFCertificationBlockData value, IntByReference rIndex);
	private static native int FirFingerViewAddFingerSegment(HNObject hFingerView, HNObject hValue, IntByReference rIndex);
	private static native int FirFingerViewAddQualityBlock(HNObject hFingerView, BDIFQualityBlockData value, IntByReference rIndex);
	private static native int FirFingerViewAddVendorExtendedData(HNObject hFingerView, BDIFFPExtendedDataData value, IntByReference rIndex);
	private static native int FirFingerViewAddAnnotation(HNObject hFingerView, BDIFFPAnnotationData value, IntByReference rIndex);
	private static native int FirFingerViewClearAnnotations(HNObject hFingerView);
	private static native int FirFingerViewClearCertificationBlocks(HNObject hFingerView);
	private static native int FirFingerViewClearFingerSegments(HNObject hFingerView);
	private static native int FirFingerViewClearQualityBlocks(HNObject hFingerView);
	private static native int FirFingerViewClearVendorExtendedData(HNObject hFingerView);
	private static native int FirFingerViewGetAnnotation(HNObject hFingerView, int index, BDIFFPAnnotationData rAnnotation);
	private static native int FirFingerViewGetAnnotationCapacity(HNObject hFingerView, IntByReference rCapacity);
	private static native int FirFingerViewGetAnnotationCount(HNObject hFingerView, IntByReference rCount);
	private static native int FirFingerViewGetAnnotations(HNObject hFingerView, PointerByReference rarAnnotations, IntByReference rItemCount);
	private static native int FirFingerViewGetCaptureDateAndTime(HNObject hFingerView, BDIFCaptureDateTimeData rDateAndTime);
	private static native int FirFingerViewGetCaptureDeviceTechnology(HNObject hFingerView, IntByReference rTechnology);
	private static native int FirFingerViewGetCaptureDeviceTypeId(HNObject hFingerView, ShortByReference rTypeId);
	private static native int FirFingerViewGetCaptureDeviceVendorId(HNObject hFingerView, ShortByReference rVendorId);
	private static native int FirFingerViewGetCertificationBlock(HNObject hFingerView, int index, BDIFCertificationBlockData rBlock);
	private static native int FirFingerViewGetCertificationBlockCapacity(HNObject hFingerView, IntByReference rCapacity);
	private static native int FirFingerViewGetCertificationBlockCount(HNObject hFingerView, IntByReference rCount);
	private static native int FirFingerViewGetCertificationBlocks(HNObject hFingerView, PointerByReference rarBlocks, IntByReference rItemCount);
	private static native int FirFingerViewGetComment(HNObject hFingerView, HNStringByReference rhValue);
	private static native int FirFingerViewGetFingerSegment(HNObject hFingerView, int index, HNObjectByReference rhFingerSegment);
	private static native int FirFingerViewGetFingerSegmentCapacity(HNObject hFingerView, IntByReference rCapacity);
	private static native int FirFingerViewGetFingerSegmentCount(HNObject hFingerView, IntByReference rCount);
	private static native int FirFingerViewGetFingerSegments(HNObject hFingerView, PointerByReference rarhFingerSegments, IntByReference rItemCount);
	private static native int FirFingerViewGetHorzImageResolution(HNObject hFingerView, ShortByReference rResolution);
	private static native int FirFingerViewGetHorzLineLength(HNObject hFingerView, ShortByReference rLength);
	private static native int FirFingerViewGetHorzScanResolution(HNObject hFingerView, ShortByReference rResolution);
	private static native int FirFingerViewGetImageCompressionAlgorithm(HNObject hFingerView, IntByReference rCompressionAlgorithm);
	private static native int FirFingerViewGetImageDataN(HNObject hFingerView, HNObjectByReference rhData);
	private static native int FirFingerViewGetImageQuality(HNObject hFingerView, ByteByReference rQuality);
	private static native int FirFingerViewGetImpressionType(HNObject hFingerView, IntByReference rType);
	private static native int FirFingerViewGetPixelDepth(HNObject hFingerView, ByteByReference rPixelDepth);
	private static native int FirFingerViewGetPosition(HNObject hFingerView, IntByReference rPosition);
	private static native int FirFingerViewGetQualityBlock(HNObject hFingerView, int index, BDIFQualityBlockData rQualityBlock);
	private static native int FirFingerViewGetQualityBlockCapacity(HNObject hFingerView, IntByReference rCapacity);
	private static native int FirFingerViewGetQualityBlockCount(HNObject hFingerView, IntByReference rCount);
	private static native int FirFingerViewGetQualityBlocks(HNObject hFingerView, PointerByReference rarQualityBlocks, IntByReference rItemCount);
	private static native int FirFingerViewGetScaleUnits(HNObject hFingerView, IntByReference rUnits);
	private static native int FirFingerViewGetSegmentationAlgorithmId(HNObject hFingerView, ShortByReference rAlgorithmId);
	private static native int FirFingerViewGetSegmentationFingerImageQualityAlgorithmId(HNObject hFingerView, ShortByReference rAlgorithmId);
	private static native int FirFingerViewGetSegmentationFingerImageQualityAlgorithmOwnerId(HNObject hFingerView, ShortByReference rOwnerId);
	private static native int FirFingerViewGetSegmentationOwnerId(HNObject hFingerView, ShortByReference rOwnerId);
	private static native int FirFingerViewGetSegmentationQualityScore(HNObject hFingerView, ByteByReference rQualityScore);
	private static native int FirFingerViewGetSegmentationStatus(HNObject hFingerView, IntByReference rStatus);
	private static native int FirFingerViewGetStandard(HNObject hFingerView, IntByReference rStandard);
	private static native int FirFingerViewGetVendorExtendedData(HNObject hFingerView, int index, BDIFFPExtendedDataData rData);
	private static native int FirFingerViewGetVendorExtendedDataCapacity(HNObject hFingerView, IntByReference rCapacity);
	private static native int FirFingerViewGetVendorExtendedDataCount(HNObject hFingerView, IntByReference rCount);
	private static native int FirFingerViewGetVendorExtendedDatas(HNObject hFingerView, PointerByReference rarData, IntByReference rItemCount);
	private static native int FirFingerViewGetVersion(HNObject hFingerView, ShortByReference rVersion);
	private static native int FirFingerViewGetVertImageResolution(HNObject hFingerView, ShortByReference rResolution);
	private static native int FirFingerViewGetVertLineLength(HNObject hFingerView, ShortByReference rLength);
	private static native int FirFingerViewGetVertScanResolution(HNObject hFingerView, ShortByReference rResolution);
	private static native int FirFingerViewGetViewNumber(HNObject hFingerView, IntByReference rViewNumber);
	private static native int FirFingerViewInsertAnnotation(HNObject hFingerView, int index, BDIFFPAnnotationData value);
	private static native int FirFingerViewInsertCertificationBlock(HNObject hFingerView, int index, BDIFCertificationBlockData value);
	private static native int FirFingerViewInsertFingerSegment(HNObject hFingerView, int index, HNObject hValue);
	private static native int FirFingerViewInsertQualityBlock(HNObject hFingerView, int index, BDIFQualityBlockData value);
	private static native int FirFingerViewInsertVendorExtendedData(HNObject hFingerView, int index, BDIFFPExtendedDataData value);
	private static native int FirFingerViewRemoveAnnotationAt(HNObject hFingerView, int index);
	private static native int FirFingerViewRemoveCertificationBlockAt(HNObject hFingerView, int index);
	private static native int FirFingerViewRemoveFingerSegmentAt(HNObject hFingerView, int index);
	private static native int FirFingerViewRemoveQualityBlockAt(HNObject hFingerView, int index);
	private static native int FirFingerViewRemoveVendorExtendedDataAt(HNObject hFingerView, int index);
	private static native int FirFingerViewSetAnnotation(HNObject hFingerView, int index, BDIFFPAnnotationData value);
	private static native int FirFingerViewSetAnnotationCapacity(HNObject hFingerView, int capacity);
	private static native int FirFingerViewSetCaptureDateAndTime(HNObject hFingerView, BDIFCaptureDateTimeData dateAndTime);
	private static native int FirFingerViewSetCaptureDeviceTechnology(HNObject hFingerView, int technology);
	private static native int FirFingerViewSetCaptureDeviceTypeId(HNObject hFingerView, short typeId);
	private static native int FirFingerViewSetCaptureDeviceVendorId(HNObject hFingerView, short vendorId);
	private static native int FirFingerViewSetCertificationBlock(HNObject hFingerView, int index, BDIFCertificationBlockData block);
	private static native int FirFingerViewSetCertificationBlockCapacity(HNObject hFingerView, int capacity);
	private static native int FirFingerViewSetCommentN(HNObject hFingerView, HNString hValue);
	private static native int FirFingerViewSetFingerSegment(HNObject hFingerView, int index, HNObject hFingerSegment);
	private static native int FirFingerViewSetFingerSegmentCapacity(HNObject hFingerView, int capacity);
	private static native int FirFingerViewSetHorzImageResolution(HNObject hFingerView, short resolution);
	private static native int FirFingerViewSetHorzLineLength(HNObject hFingerView, short length);
	private static native int FirFingerViewSetHorzScanResolution(HNObject hFingerView, short resolution);
	private static native int FirFingerViewSetImage(HNObject hFingerView, int flags, HNObject image);
	private static native int FirFingerViewSetImageCompressionAlgorithm(HNObject hFingerView, int compressionAlgorithm);
	private static native int FirFingerViewSetImageDataN(HNObject hFingerView, HNObject hData);
	private static native int FirFingerViewSetImageQuality(HNObject hFingerView, byte quality);
	private static native int FirFingerViewSetImpressionType(HNObject hFingerView, int type);
	private static native int FirFingerViewSetPixelDepth(HNObject hFingerView, byte pixelDepth);
	private static native int FirFingerViewSetPosition(HNObject hFingerView, int position);
	private static native int FirFingerViewSetQualityBlock(HNObject hFingerView, int index, BDIFQualityBlockData qualityBlock);
	private static native int FirFingerViewSetQualityBlockCapacity(HNObject hFingerView, int capacity);
	private static native int FirFingerViewSetScaleUnits(HNObject hFingerView, int units);
	private static native int FirFingerViewSetSegmentationAlgorithmId(HNObject hFingerView, short algorithmId);
	private static native int FirFingerViewSetSegmentationFingerImageQualityAlgorithmId(HNObject hFingerView, short algorithmId);
	private static native int FirFingerViewSetSegmentationFingerImageQualityAlgorithmOwnerId(HNObject hFingerView, short ownerId);
	private static native int FirFingerViewSetSegmentationOwnerId(HNObject hFingerView, short ownerId);
	private static native int FirFingerViewSetSegmentationQualityScore(HNObject hFingerView, byte qualityScore);
	private static native int FirFingerViewSetSegmentationStatus(HNObject hFingerView, int status);
	private static native int FirFingerViewSetVendorExtendedData(HNObject hFingerView, int index, BDIFFPExtendedDataData data);
	private static native int FirFingerViewSetVendorExtendedDataCapacity(HNObject hFingerView, int capacity);
	private static native int FirFingerViewSetVertImageResolution(HNObject hFingerView, short resolution);
	private static native int FirFingerViewSetVertLineLength(HNObject hFingerView, short length);
	private static native int FirFingerViewSetVertScanResolution(HNObject hFingerView, short resolution);

	private static native int FirFingerViewToNImage(HNObject hFingerView, int flags, HNObjectByReference rhImage);

	/**
	 * This is used both by the type-map registration in the static block and by nativeTypeOf. In
	 * nativeTypeOf the returned type handle is either wrapped or released.
	 */
	private static native int FirFingerViewTypeOf(HNObjectByReference rhType);
}
