package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Represents an iris image of an iris image record.
 */
public final class IIRIrisImage extends NObject {

	static {
		// Binds this class's native static methods to the native library. It must run before any
		// of them is called, so it sits in the static initializer.
		Native.register(IIRIrisImage.class, NBiometrics.NATIVE_LIBRARY);
		// Registers how to obtain this class's native type and how to wrap an existing handle of
		// that type as an IIRIrisImage.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Delegates to the same native call that nativeTypeOf uses.
				return IirIrisImageTypeOf(rhValue);
			}
		}, IIRIrisImage.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps an existing native handle without claiming it, in contrast to the public
				// constructor.
				return new IIRIrisImage(handle, false);
			}

		}, IIRecord.class, IIRCaptureDeviceTechnology.class, IIRImageKind.class, IIRPreviousCompression.class,
				BDIFQualityBlock.class, BDIFTypes.class, NImage.class);
	}

	private static HNObject create(BDIFStandard standard, NVersion version) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// NResult.check throws on a failing result code, so a handle is returned only if native
		// creation succeeded.
		NResult.check(IirIrisImageCreateEx(standard.getValue(), version.getValue(), rhValue));
		return rhValue.getValue();
	}

	/**
	 * Gets native type for the {@link IIRIrisImage} wrapper class.
	 *
	 * @return Object of {@link NType}.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The handle obtained from the type query is handed to an NType wrapper.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is owned by the wrapper from here on
			hValue = null;
			return value;
		} finally {
			// Reached with a non-null hValue only if fromHandle threw. The native reference is
			// then released here instead of leaking. On success, ownership has already moved to
			// the wrapper.
			NObject.unref(hValue);
		}
	}

	/**
	 * Created once per instance. getQualityBlocks always returns this same collection, and its
	 * operations act on this image's native handle.
	 */
	private QualityBlockCollection qualityBlocks = new QualityBlockCollection(this);

	private IIRIrisImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs a new {@link IIRIrisImage} instance.
	 *
	 * @param standard Which standard this object adheres to.
	 * @param version A {@link NVersion} value that describes the version of selected standard to follow.
	 */
	public IIRIrisImage(BDIFStandard standard, NVersion version) {
		// Passes true because this instance created the handle itself. The registered factory
		// passes false for handles it is given.
		this(create(standard, version), true);
	}

	/**
	 * Initializes this instance with image data from the <i>nImage</i> parameter.
	 *
	 * @param nImage Image to be written into this image.
	 */
	public void setNImage(NImage nImage) {
		// 0 selects the default options.
		setNImage(nImage, 0);
	}

	/**
	 * Initializes this instance with image data from the <i>nImage</i> parameter.
	 *
	 * @param nImage Image to be written into this image.
	 * @param options Save options to specify how the data is handled.
	 */
	public void setNImage(NImage nImage, int options) {
		// Throws NullPointerException if nImage is null, because getHandle is called on it before
		// the native call.
		NResult.check(IirIrisImageSetImage(getHandle(), options, nImage.getHandle()));
	}

	/**
	 * Creates an {@link NImage} instance from this {@link IIRIrisImage}.
	 *
	 * @return A newly created {@link NImage} object based upon the contents of this {@link IIRIrisImage}.
	 */
	public NImage toNImage() {
		// 0 selects the default conversion options.
		return toNImage(0);
	}

	/**
	 * Creates an {@link NImage} instance from this {@link IIRIrisImage}.
	 *
	 * @param options The conversion options.
	 * @return A newly created {@link NImage} object based upon the contents of this {@link IIRIrisImage}.
	 */
	public NImage toNImage(int options) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageToNImage(getHandle(), options, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = NObject.fromHandle(hValue, NImage.class);
			// From here the NImage wrapper owns the handle, so the finally block must not release
			// it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Gets which standard this object adheres to.
	 *
	 * @return Which standard this object adheres to.
	 */
	public BDIFStandard getStandard() {
		IntByReference rhValue = new IntByReference();
		NResult.check(IirIrisImageGetStandard(getHandle(), rhValue));
		// The native call writes an int code, which BDIFStandard.get maps back to the enum.
		return BDIFStandard.get(rhValue.getValue());
	}

	/**
	 * Gets the {@link NVersion} of this record.
	 *
	 * @return A {@link NVersion} that represents version of this record.
	 */
	public NVersion getVersion() {
		ShortByReference rhValue = new ShortByReference();
		NResult.check(IirIrisImageGetVersion(getHandle(), rhValue));
		// The version comes back packed in a single short and is handed whole to NVersion.
		return new NVersion(rhValue.getValue());
	}

	/**
	 * Gets the date and time this image was captured.
	 *
	 * @return An object containing date and time this image was captured.
	 */
	public BDIFCaptureDateTime getCaptureDateAndTime() {
		BDIFCaptureDateTimeData value = new BDIFCaptureDateTimeData();
		try {
			// If the native call fails, NResult.check throws and the finally block still disposes
			// the structure.
			NResult.check(IirIrisImageGetCaptureDateAndTimeEx(getHandle(), value));
			// The return value is computed before the finally block runs, so getObject reads the
			// structure before dispose releases it.
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Sets the date and time this image was captured.
	 *
	 * @param value An object containing date and time this image was captured.
	 */
	public void setCaptureDateAndTime(BDIFCaptureDateTime value) {
		BDIFCaptureDateTimeData v = new BDIFCaptureDateTimeData();
		try {
			// setObject is inside the try so that v is disposed even if the conversion throws.
			v.setObject(value);
			NResult.check(IirIrisImageSetCaptureDateAndTimeEx(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Gets the {@link IIRCaptureDeviceTechnology}.
	 *
	 * @return {@link IIRCaptureDeviceTechnology}.
	 */
	public IIRCaptureDeviceTechnology getCaptureDeviceTechnology() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetCaptureDeviceTechnology(getHandle(), rValue));
		return IIRCaptureDeviceTechnology.get(rValue.getValue());
	}

	/**
	 * Sets the {@link IIRCaptureDeviceTechnology}.
	 *
	 * @param value {@link IIRCaptureDeviceTechnology}.
	 */
	public void setCaptureDeviceTechnology(IIRCaptureDeviceTechnology value) {
		NResult.check(IirIrisImageSetCaptureDeviceTechnology(getHandle(), value.getValue()));
	}

	/**
	 * Gets vendor identifier of the device that captured this image.
	 *
	 * @return Vendor identifier of the device that captured this image.
	 */
	public int getCaptureDeviceVendorId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetCaptureDeviceVendorId(getHandle(), rValue));
		short v = rValue.getValue();
		// The native field is an unsigned 16-bit value in a Java short, and the all-ones pattern
		// (short -1) marks "not set". Every other value is widened without sign: short -2 comes
		// back as 65534.
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets vendor identifier of the device that captured this image.
	 *
	 * @param value Vendor identifier of the device that captured this image.
	 */
	public void setCaptureDeviceVendorId(int value) {
		// Accepts -1 (not set) through 0xFFFE. 0xFFFF is rejected because (short) 0xFFFF is -1,
		// which the getter would report as "not set". The cast then stores 65534 as short -2.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetCaptureDeviceVendorId(getHandle(), (short) value));
	}

	/**
	 * Gets capture device identifier for the device that captured this image.
	 *
	 * @return Capture device identifier for the device that captured this image.
	 */
	public int getCaptureDeviceTypeId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetCaptureDeviceTypeId(getHandle(), rValue));
		short v = rValue.getValue();
		// Same unsigned widening and -1 marker as getCaptureDeviceVendorId.
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets capture device identifier for the device that captured this image.
	 *
	 * @param value Capture device identifier for the device that captured this image.
	 */
	public void setCaptureDeviceTypeId(int value) {
		// Same -1..0xFFFE rule as setCaptureDeviceVendorId.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetCaptureDeviceTypeId(getHandle(), (short) value));
	}

	/**
	 * Gets the data encoding variant of this image.
	 *
	 * @return Data encoding variant of this image.
	 */
	public IIRImageKind getImageType() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetImageType(getHandle(), rValue));
		return IIRImageKind.get(rValue.getValue());
	}

	/**
	 * Sets the data encoding variant of this image.
	 *
	 * @param value Data encoding variant of this image.
	 *
	 * @see IIRImageKind
	 */
	public void setImageType(IIRImageKind value) {
		NResult.check(IirIrisImageSetImageType(getHandle(), value.getValue()));
	}

	/**
	 * Gets the format of the image data returned by {@link #getImageData}.
	 *
	 * @return Format of the image data.
	 */
	public IIRImageFormat getImageFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetImageFormat(getHandle(), rValue));
		return IIRImageFormat.get(rValue.getValue());
	}

	/**
	 * Sets the format of the image data returned by {@link #getImageData}.
	 *
	 * @param value Format of the image data.
	 */
	public void setImageFormat(IIRImageFormat value) {
		NResult.check(IirIrisImageSetImageFormat(getHandle(), value.getValue()));
	}

	/**
	 * Gets horizontal iris orientation.
	 *
	 * @return Horizontal iris orientation.
	 */
	public BDIFIrisOrientation getIrisHorzOrientation() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetIrisHorzOrientation(getHandle(), rValue));
		return BDIFIrisOrientation.get(rValue.getValue());
	}

	/**
	 * Sets horizontal iris orientation.
	 *
	 * @param value Horizontal iris orientation.
	 */
	public void setIrisHorzOrientation(BDIFIrisOrientation value) {
		NResult.check(IirIrisImageSetIrisHorzOrientation(getHandle(), value.getValue()));
	}

	/**
	 * Gets vertical iris orientation.
	 *
	 * @return Vertical iris orientation.
	 */
	public BDIFIrisOrientation getIrisVertOrientation() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetIrisVertOrientation(getHandle(), rValue));
		return BDIFIrisOrientation.get(rValue.getValue());
	}

	/**
	 * Sets vertical iris orientation.
	 *
	 * @param value Vertical iris orientation.
	 */
	public void setIrisVertOrientation(BDIFIrisOrientation value) {
		NResult.check(IirIrisImageSetIrisVertOrientation(getHandle(), value.getValue()));
	}

	/**
	 * Gets type of compression used the last time image data of this object was saved.
	 *
	 * @return Compression type.
	 */
	public IIRPreviousCompression getPreviousCompression() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetPreviousCompression(getHandle(), rValue));
		return IIRPreviousCompression.get(rValue.getValue());
	}

	/**
	 * Sets type of compression used the last time image data of this object was saved.
	 *
	 * @param value Compression type.
	 */
	public void setPreviousCompression(IIRPreviousCompression value) {
		NResult.check(IirIrisImageSetPreviousCompression(getHandle(), value.getValue()));
	}

	/**
	 * Gets image width.
	 *
	 * @return Image width.
	 */
	public int getImageWidth() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetImageWidth(getHandle(), rValue));
		short v = rValue.getValue();
		// Same unsigned widening as the other 16-bit getters, so widths up to 65534 read back
		// correctly.
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets image width.
	 *
	 * @param value Image width.
	 */
	public void setImageWidth(int value) {
		// Unlike the marker-aware setters, this one has no range check. The cast keeps the low 16
		// bits, so 70000 is stored as 4464, and 65535 or -1 reads back as -1.
		NResult.check(IirIrisImageSetImageWidth(getHandle(), (short) value));
	}

	/**
	 * Gets image height.
	 *
	 * @return Image height.
	 */
	public int getImageHeight() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetImageHeight(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets image height.
	 *
	 * @param value Image height.
	 */
	public void setImageHeight(int value) {
		// No range check; the same 16-bit truncation as setImageWidth applies.
		NResult.check(IirIrisImageSetImageHeight(getHandle(), (short) value));
	}

	/**
	 * Gets maximal image intensity depth.
	 *
	 * @return Maximal image intensity depth.
	 */
	public byte getIntensityDepth() {
		// Returned as a signed Java byte with no unsigned widening, so stored values above 127
		// come back negative.
		ByteByReference rValue = new ByteByReference();
		NResult.check(IirIrisImageGetIntensityDepth(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets maximal image intensity depth.
	 *
	 * @param value Maximal image intensity depth.
	 */
	public void setIntensityDepth(byte value) {
		NResult.check(IirIrisImageSetIntensityDepth(getHandle(), value));
	}

	/**
	 * Gets the range over which the image data was collected.
	 *
	 * @return Range.
	 */
	public int getRange() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetRange(getHandle(), rValue));
		short v = rValue.getValue();
		// Same unsigned widening and -1 marker as the other 16-bit getters.
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets the range over which the image data was collected.
	 *
	 * @param value Range.
	 */
	public void setRange(int value) {
		// No range check; the same 16-bit truncation as setImageWidth applies.
		NResult.check(IirIrisImageSetRange(getHandle(), (short) value));
	}

	/**
	 * Gets iris rotation angle.
	 * <p>
	 * Value is returned in radian units.
	 * </p><p>
	 * The returned value is {@link Double#NaN} (Not a Number) if this value was not set.
	 * </p>
	 *
	 * @return Iris rotation angle.
	 *
	 * @see Double#isNaN
	 */
	public double getRotationAngle() {
		int value = getRotationAngleRaw();
		// Raw units are π/32768, so raw 16384 reads back as π/2 and raw 49152 as 3π/2. Only the -1
		// marker maps to NaN.
		return value == -1 ? Double.NaN : value * Math.PI / 32768d;
	}

	/**
	 * Sets iris rotation angle.
	 * <p>
	 * Value should be in radian units and is stored modulo 2π.
	 * </p><p>
	 * The Double.NaN (Not a Number) indicates that this value was not set.
	 * </p>
	 *
	 * @param value Iris rotation angle.
	 *
	 * @see Double#isNaN
	 */
	public void setRotationAngle(double value) {
		if (Double.isNaN(value)) {
			setRotationAngleRaw(-1);
		} else {
			// Reduces the angle into [0, 2π). Math.floor rather than a cast keeps negative inputs
			// in range: -π/2 gives testval = -2π, a remainder of 3π/2, and a raw value of
			// round(32768 × 1.5) = 49152.
			double testval = (6.2831853071795862d) * Math.floor(value / (6.2831853071795862d));
			// Converts radians to units of π/32768. For example, π/2 becomes 16384 and 3π/2 (from
			// an input of 3.5π) becomes 49152.
			setRotationAngleRaw((int) Math.round(32768d * (value - testval) / Math.PI));
		}
	}

	/**
	 * Gets iris rotation angle as an unsigned 16-bit value in units of π/32768.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return Iris rotation angle.
	 */
	public int getRotationAngleRaw() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetRotationAngleEx(getHandle(), rValue));
		short v = rValue.getValue();
		// Same widening as the other 16-bit getters. getRotationAngle relies on -1 meaning "not
		// set".
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets iris rotation angle as an unsigned 16-bit value in units of π/32768.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value Iris rotation angle.
	 */
	public void setRotationAngleRaw(int value) {
		// Same range as the other 16-bit setters. The largest storable angle is 0xFFFE × π/32768,
		// just under 2π.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetRotationAngleEx(getHandle(), (short) value));
	}

	/**
	 * Gets iris rotation angle uncertainty.
	 * <p>
	 * Value is returned in radian units.
	 * </p><p>
	 * The returned value is {@link Double#NaN} (Not a Number) if this value was not set.
	 * </p>
	 *
	 * @return Iris rotation angle uncertainty.
	 *
	 * @see Double#isNaN
	 */
	public double getRotationAngleUncertainty() {
		int value = getRotationAngleUncertaintyRaw();
		// Raw 32768 reads back as π/2. The divisor 65536 must match the multiplier in
		// setRotationAngleUncertainty, or a value will not survive a set/get round trip.
		return value == -1 ? Double.NaN : value * Math.PI / 65536d;
	}

	/**
	 * Sets iris rotation angle uncertainty.
	 * <p>
	 * Uncertainty of the value set in {@link #setRotationAngle}, value should be in radian units.
	 * Values below 0 or not below π are stored as not set.
	 * </p><p>
	 * The Double.NaN (Not a Number) indicates that this value was not set.
	 * </p>
	 *
	 * @param value Iris rotation angle uncertainty.
	 *
	 * @see Double#isNaN
	 */
	public void setRotationAngleUncertainty(double value) {
		// Units here are π/65536, half the step used for the rotation angle, so only [0, π) is
		// representable. For example, π/4 becomes 16384. Negative values, values of π or more, and
		// NaN are all stored as the -1 "not set" marker instead of throwing.
		setRotationAngleUncertaintyRaw(value < 0d || value >= Math.PI || Double.isNaN(value) ? -1 : (int)Math.round(65536d * value / Math.PI));
	}

	/**
	 * Gets iris rotation angle uncertainty as an unsigned 16-bit value in units of π/65536.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return Iris rotation angle uncertainty.
	 */
	public int getRotationAngleUncertaintyRaw() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetRotationAngleUncertainty(getHandle(), rValue));
		short v = rValue.getValue();
		// Same widening as the other 16-bit getters. getRotationAngleUncertainty relies on -1
		// meaning "not set".
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets iris rotation angle uncertainty as an unsigned 16-bit value in units of π/65536.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value Iris rotation angle uncertainty.
	 */
	public void setRotationAngleUncertaintyRaw(int value) {
		// Same -1..0xFFFE rule. 0xFFFE here is just under π in π/65536 units.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetRotationAngleUncertainty(getHandle(), (short) value));
	}

	/**
	 * Gets x coordinate of center of iris in pixels for smallest iris.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return X coordinate of center of iris in pixels for smallest iris.
	 */
	public int getIrisCenterSmallestX() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterSmallestX(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets x coordinate of center of iris in pixels for smallest iris.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value X coordinate of center of iris in pixels for smallest iris.
	 */
	public void setIrisCenterSmallestX(int value) {
		// Coordinates share the -1..0xFFFE rule, so the largest storable coordinate is 65534.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterSmallestX(getHandle(), (short) value));
	}

	/**
	 * Gets x coordinate of center of iris in pixels for largest iris.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return X coordinate of center of iris in pixels for largest iris.
	 */
	public int getIrisCenterLargestX() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterLargestX(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets x coordinate of center of iris in pixels for largest iris.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value X coordinate of center of iris in pixels for largest iris.
	 */
	public void setIrisCenterLargestX(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterLargestX(getHandle(), (short) value));
	}

	/**
	 * Gets y coordinate of center of iris in pixels for smallest iris.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return Y coordinate of center of iris in pixels for smallest iris.
	 */
	public int getIrisCenterSmallestY() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterSmallestY(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets y coordinate of center of iris in pixels for smallest iris.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value Y coordinate of center of iris in pixels for smallest iris.
	 */
	public void setIrisCenterSmallestY(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterSmallestY(getHandle(), (short) value));
	}

	/**
	 * Gets y coordinate of center of iris in pixels for largest iris.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return Y coordinate of center of iris in pixels for largest iris.
	 */
	public int getIrisCenterLargestY() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterLargestY(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets y coordinate of center of iris in pixels for largest iris.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value Y coordinate of center of iris in pixels for largest iris.
	 */
	public void setIrisCenterLargestY(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterLargestY(getHandle(), (short) value));
	}

	/**
	 * Gets diameter of smallest iris visible in image in pixels.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return Smallest iris diameter in pixels.
	 */
	public int getIrisDiameterSmallest() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisDiameterSmallest(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets diameter of smallest iris visible in image in pixels.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value Smallest iris diameter in pixels.
	 */
	public void setIrisDiameterSmallest(int value) {
		// Diameters share the -1..0xFFFE rule, so the largest storable diameter is 65534 pixels.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisDiameterSmallest(getHandle(), (short) value));
	}

	/**
	 * Gets diameter of largest iris visible in image in pixels.
	 * <p>
	 * The returned value is -1 if this value was not set.
	 * </p>
	 *
	 * @return Largest iris diameter in pixels.
	 */
	public int getLargestIrisDiameter() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisDiameterLargest(getHandle(), rValue));
		short v = rValue.getValue();
		return v != -1 ? 0xFFFF & v : -1;
	}

	/**
	 * Sets diameter of largest iris visible in image in pixels.
	 * <p>
	 * The -1 indicates that this value was not set.
	 * </p>
	 *
	 * @param value Largest iris diameter in pixels.
	 */
	public void setLargestIrisDiameter(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisDiameterLargest(getHandle(), (short) value));
	}

	/**
	 * Gets the image data from this {@link IIRIrisImage} instance.
	 *
	 * @return An {@link NBuffer} that contains the image data.
	 */
	public NBuffer getImageData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageGetImageDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, true, true, NBuffer.class);
			// Ownership has passed to the NBuffer wrapper; clearing the local keeps the finally
			// block from releasing a handle the wrapper now holds.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Sets the image data to this {@link IIRIrisImage} instance.
	 *
	 * @param value An {@link NBuffer} that represents image to be set.
	 */
	public void setImageData(NBuffer value) {
		// Rejects null up front with a named NullPointerException. setNImage does no such check.
		if (value == null) throw new NullPointerException("value");
		NResult.check(IirIrisImageSetImageDataN(getHandle(), value.getHandle()));
	}

	@Override
	public final IIRecord getOwner() {
		// Narrows the inherited owner to IIRecord. An owner of any other type would cause a
		// ClassCastException here.
		return (IIRecord) super.getOwner();
	}

	/**
	 * Gets the {@link BDIFEyePosition}.
	 *
	 * @return {@link BDIFEyePosition}.
	 */
	public BDIFEyePosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetPosition(getHandle(), rValue));
		return BDIFEyePosition.get(rValue.getValue());
	}

	/**
	 * Sets the {@link BDIFEyePosition}.
	 *
	 * @param value {@link BDIFEyePosition}.
	 */
	public void setPosition(BDIFEyePosition value) {
		NResult.check(IirIrisImageSetPosition(getHandle(), value.getValue()));
	}

	/**
	 * Gets the image number.
	 *
	 * @return Image number.
	 */
	public int getImageNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetImageNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets a value describing the quality of this {@link IIRIrisImage}.
	 *
	 * @return Quality value.
	 */
	public byte getQuality() {
		ByteByReference rValue = new ByteByReference();
		// Signed byte like getIntensityDepth: values above 127 come back negative.
		NResult.check(IirIrisImageGetQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets a value describing the quality of this {@link IIRIrisImage}.
	 *
	 * @param value Quality value.
	 */
	public void setQuality(byte value) {
		NResult.check(IirIrisImageSetQuality(getHandle(), value));
	}

	/**
	 * Gets quality blocks.
	 *
	 * @return Quality blocks.
	 */
	public QualityBlockCollection getQualityBlocks() {
		return qualityBlocks;
	}

	/**
	 * Collection of quality blocks of an {@link IIRIrisImage}.
	 */
	public static final class QualityBlockCollection extends NStructureCollection<BDIFQualityBlock, BDIFQualityBlockData> {

		protected QualityBlockCollection(IIRIrisImage owner) {
			super(BDIFQualityBlock.class, BDIFQualityBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return IirIrisImageGetQualityBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFQualityBlock, BDIFQualityBlockData> values, int valuesLength) {
			// Callers of this collection must rely on getAllOutNative for bulk reads.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// The native side supplies both the array pointer and the element count.
			return IirIrisImageGetQualityBlocks(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return IirIrisImageSetQualityBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFQualityBlockData value) {
			// Passing null for the index reference adds the block without reporting where it went.
			return IirIrisImageAddQualityBlock(handle, value, null);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex) {
			// Same native add as addNative, but the position of the new block is written to
			// rIndex.
			return IirIrisImageAddQualityBlock(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFQualityBlockData value) {
			// The index overload of add is an insert at that position, not a replacement. Use
			// setNative to overwrite.
			return IirIrisImageInsertQualityBlock(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return IirIrisImageClearQualityBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return IirIrisImageGetQualityBlockCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return IirIrisImageGetQualityBlockCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return IirIrisImageRemoveQualityBlockAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Blocks can only be removed one at a time through removeNative, or all at once
			// through clearNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			// Capacity is set separately from the count reported by sizeNative.
			return IirIrisImageSetQualityBlockCapacity(handle, value);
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

	private native static int IirIrisImageAddQualityBlock(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex);

	private native static int IirIrisImageClearQualityBlocks(HNObject handle);

	private native static int IirIrisImageCreateEx(int standard, short version, HNObjectByReference rhValue);

	private native static int IirIrisImageGetCaptureDateAndTimeEx(HNObject handle, BDIFCaptureDateTimeData value);

	private native static int IirIrisImageGetCaptureDeviceTechnology(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetCaptureDeviceTypeId(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetCaptureDeviceVendorId(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetImageDataN(HNObject handle, HNObjectByReference rhValue);

	private native static int IirIrisImageGetImageFormat(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetImageHeight(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetImageNumber(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetImageType(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetImageWidth(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIntensityDepth(HNObject handle, ByteByReference rValue);

	private native static int IirIrisImageGetIrisCenterLargestX(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIrisCenterLargestY(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIrisCenterSmallestX(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIrisCenterSmallestY(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIrisDiameterLargest(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIrisDiameterSmallest(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetIrisHorzOrientation(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetIrisVertOrientation(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetPosition(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetPreviousCompression(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetQuality(HNObject handle, ByteByReference rValue);

	private native static int IirIrisImageGetQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);

	private native static int IirIrisImageGetQualityBlockCapacity(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetQualityBlockCount(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetQualityBlocks(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private native static int IirIrisImageGetRange(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetRotationAngleEx(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetRotationAngleUncertainty(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageGetStandard(HNObject handle, IntByReference rValue);

	private native static int IirIrisImageGetVersion(HNObject handle, ShortByReference rValue);

	private native static int IirIrisImageInsertQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);

	private native static int IirIrisImageRemoveQualityBlockAt(HNObject handle, int index);

	private native static int IirIrisImageSetCaptureDateAndTimeEx(HNObject handle, BDIFCaptureDateTimeData value);

	private native static int IirIrisImageSetCaptureDeviceTechnology(HNObject handle, int value);

	private native static int IirIrisImageSetCaptureDeviceTypeId(HNObject handle, short value);

	private native static int IirIrisImageSetCaptureDeviceVendorId(HNObject handle, short value);

	private native static int IirIrisImageSetImage(HNObject handle, int flags, HNObject hImage);

	private native static int IirIrisImageSetImageDataN(HNObject handle, HNObject hData);

	private native static int IirIrisImageSetImageFormat(HNObject handle, int value);

	private native static int IirIrisImageSetImageHeight(HNObject handle, short value);

	private native static int IirIrisImageSetImageType(HNObject handle, int value);

	private native static int IirIrisImageSetImageWidth(HNObject handle, short value);

	private native static int IirIrisImageSetIntensityDepth(HNObject handle, byte value);

	private native static int IirIrisImageSetIrisCenterLargestX(HNObject handle, short value);

	private native static int IirIrisImageSetIrisCenterLargestY(HNObject handle, short value);

	private native static int IirIrisImageSetIrisCenterSmallestX(HNObject handle, short value);

	private native static int IirIrisImageSetIrisCenterSmallestY(HNObject handle, short value);

	private native static int IirIrisImageSetIrisDiameterLargest(HNObject handle, short value);

	private native static int IirIrisImageSetIrisDiameterSmallest(HNObject handle, short value);

	private native static int IirIrisImageSetIrisHorzOrientation(HNObject handle, int value);

	private native static int IirIrisImageSetIrisVertOrientation(HNObject handle, int value);

	private native static int IirIrisImageSetPosition(HNObject handle, int value);

	private native static int IirIrisImageSetPreviousCompression(HNObject handle, int value);

	private native static int IirIrisImageSetQuality(HNObject handle, byte value);

	private native static int IirIrisImageSetQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);

	private native static int IirIrisImageSetQualityBlockCapacity(HNObject handle, int value);

	private native static int IirIrisImageSetRange(HNObject handle, short value);

	private native static int IirIrisImageSetRotationAngleEx(HNObject handle, short value);

	private native static int IirIrisImageSetRotationAngleUncertainty(HNObject handle, short value);

	private native static int IirIrisImageToNImage(HNObject handle, int flags, HNObjectByReference rhValue);

	private native static int IirIrisImageTypeOf(HNObjectByReference rhValue);
}
