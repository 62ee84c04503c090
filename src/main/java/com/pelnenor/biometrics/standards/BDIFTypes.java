/*
 * Groups static helpers that route BDIF values through the native library. They convert angles to
 * and from degrees and radians under a chosen standard, turn angle and quality bytes into text,
 * and build format codes from owner and type parts or read those parts back. The static
 * initializer binds the native methods and registers this class under one type-of callback
 * together with the listed BDIF enums and structures. The string helpers wrap the format, read
 * back a native string handle, copy it into Java and free both in finally blocks. The class cannot
 * be instantiated.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class BDIFTypes {

	/**
	 * The read flags are distinct powers of two, so they can be combined with OR; for example,
	 * FLAG_NON_STRICT_READ | FLAG_ALLOW_QUALITY gives 5.
	 */
	public static final int FLAG_ALLOW_OUT_OF_BOUNDS_FEATURES = 8;
	public static final int FLAG_ALLOW_QUALITY = 4;
	public static final int FLAG_DO_NOT_CHECK_CBEFF_PRODUCT_ID = 2;
	public static final int FLAG_NON_STRICT_READ = 1;
	public static final int IRIS_DEVICE_UNIQUE_IDENTIFIER_LENGTH = 16;
	/**
	 * These reserved quality values sit at the top of the unsigned byte range. Cast to a Java byte
	 * they read as -1 and -2.
	 */
	public static final int QUALITY_COMPUTATION_FAILED = 255;
	public static final int QUALITY_NOT_REPORTED = 254;

	static {
		Native.register(BDIFTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifTypesTypeOf(rhValue);
			}
		}, BDIFTypes.class,
		BDIFStandard.class,
		BDIFScaleUnits.class, BDIFFPPosition.class, BDIFFPImpressionType.class, BDIFFPatternClass.class, BDIFFPMinutiaType.class,
		BDIFGender.class, BDIFEyeColor.class, BDIFHairColor.class, BDIFFaceProperty.class, BDIFFaceExpression.class, BDIFFaceFeaturePointType.class,
		BDIFImageSourceType.class, BDIFEyePosition.class, BDIFIrisOrientation.class, BDIFIrisScanType.class, BDIFFPMinutiaNeighbor.class,
		BDIFFaceFeaturePoint.class, BDIFCertificationBlock.class, BDIFCertificationSchemeID.class, BDIFFaceExpressionBitMask.class,
		BDIFFacePostAcquisitionProcessing.class, BDIFFaceSpatialSamplingRateLevel.class, BDIFFaceTemporalSemantics.class, BDIFFPAnnotation.class,
		BDIFFPAnnotationCode.class, BDIFFPCaptureDeviceTechnology.class, BDIFFPExtendedData.class, BDIFFPExtendedDataTypeID.class,
		BDIFFPMinutiaRidgeEndingType.class, BDIFFPSegmentationStatus.class);
	}

	private static native int BdifTypesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same pattern as the other nativeTypeOf methods: the status is checked first, and if
		// wrapping fails the handle is unreferenced before rethrowing.
		NResult.check(BdifTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success the returned object takes over the handle
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public static boolean isCertificationFlagValid(byte value) {
		return BdifCertificationFlagIsValid(value);
	}

	private static native boolean BdifCertificationFlagIsValid(byte value);

	// Angles

	public static float angleToDegrees(byte value, BDIFStandard standard) {
		// Masking with 0xFF reads the byte as unsigned, so byte -1 is passed as 255, not -1.
		return angleToDegrees(value & 0xFF, standard);
	}

	public static float angleToDegrees(int value, BDIFStandard standard) {
		// Rejects null with a named exception before the standard's integer value is read for the
		// native call.
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleToDegrees(value, standard.getValue());
	}

	private static native float BdifAngleToDegrees(int value, int standard);

	/**
	 * The result comes back as an int, not a byte, so the caller must range-check it before
	 * narrowing.
	 */
	public static int angleFromDegrees(float value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleFromDegrees(value, standard.getValue());
	}

	private static native int BdifAngleFromDegrees(float value, int standard);

	public static double angleToRadians(byte value, BDIFStandard standard) {
		// Same unsigned widening as angleToDegrees: byte -128 becomes 128.
		return angleToRadians(value & 0xFF, standard);
	}

	public static double angleToRadians(int value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleToRadians(value, standard.getValue());
	}

	private static native double BdifAngleToRadians(int value, int standard);

	public static int angleFromRadians(double value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleFromRadians(value, standard.getValue());
	}

	private static native int BdifAngleFromRadians(double value, int standard);

	public static String angleToString(byte value) {
		return angleToString(value, null);
	}

	public static String angleToString(byte value, String format) {
		// Widened to unsigned so the int overload receives 0 to 255.
		return angleToString(value & 0xff, format);
	}

	public static String angleToString(int value) {
		return angleToString(value, null);
	}

	public static String angleToString(int value, String format) {
		// A null format (as the one-argument overloads pass) is still wrapped, and its handle is
		// given to the native call.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BdifAngleToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				// The returned native string is freed after copying, even if conversion throws.
				NTypes.free(hValue);
			}
		} finally {
			// The format wrapper is disposed last, after the returned handle is freed.
			f.dispose();
		}
	}

	private static native int BdifAngleToStringN(int value, HNString format, HNStringByReference rhValue);

	// Qualities

	public static String qualityToString(byte value) {
		// Uses a null format, which is wrapped like any other.
		return qualityToString(value, null);
	}

	public static String qualityToString(byte value, String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			// Unlike the angle helpers, the quality byte is passed as-is with no unsigned
			// widening.
			NResult.check(BdifQualityToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	private static native int BdifQualityToStringN(byte value, HNString format, HNStringByReference rhValue);

	// Formats

	public static int makeFormat(short owner, short type) {
		// The native library packs the owner and type into one int.
		return BdifMakeFormat(owner, type);
	}

	private static native int BdifMakeFormat(short owner, short type);

	/**
	 * The format owner and type are computed natively from the packed int.
	 */
	public static short getFormatOwner(int format) {
		return BdifGetFormatOwner(format);
	}

	private static native short BdifGetFormatOwner(int format);

	public static short getFormatType(int format) {
		return BdifGetFormatType(format);
	}

	private static native short BdifGetFormatType(int format);

	/**
	 * Private constructor; all members are static.
	 */
	private BDIFTypes() {}
}
