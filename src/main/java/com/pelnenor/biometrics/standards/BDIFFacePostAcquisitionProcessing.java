package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

/**
 * Describes what was performed on the face image after it was acquired.
 */
public enum BDIFFacePostAcquisitionProcessing implements NEnum {

	/**
	 * No processing after acquisition.
	 */
	NO_POST_ACQUISITION_PROCESSING(0x00000000),

	/**
	 * Face image has been rotated.
	 */
	ROTATED(0x00000001),

	/**
	 * Face image has been cropped.
	 */
	CROPPED(0x00000002),

	/**
	 * Face image has been down-sampled.
	 */
	DOWNSAMPLED(0x00000004),

	/**
	 * Image has been white-balance adjusted.
	 */
	WHITE_BALANCE_ADJUSTED(0x00000008),

	/**
	 * Image has been multiply compressed.
	 */
	MULTIPLY_COMPRESSED(0x00000010),

	/**
	 * Image has been interpolated.
	 */
	INTERPOLATED(0x00000020),

	/**
	 * Image has been contrast stretched.
	 */
	CONTRAST_STRETCHED(0x00000040),

	/**
	 * Face image has been pose corrected.
	 */
	POSE_CORRECTED(0x00000080),

	/**
	 * Multi view image.
	 */
	MULTI_VIEW_IMAGE(0x00000100),

	/**
	 * Face image has been age progressed.
	 */
	AGE_PROGRESSED(0x00000200),

	/**
	 * Super resolution processed.
	 */
	SUPER_RESOLUTION_PROCESSED(0x00000400),

	/**
	 * Axis angle corrected.
	 */
	AXIS_ANGLE_CORRECTED(0x00010000),

	/**
	 * Color-shifted.
	 */
	COLOR_SHIFTED(0x00020000),

	/**
	 * Distortion has been corrected.
	 */
	DISTORTION_CORRECTED(0x00040000),

	/**
	 * Grayscale.
	 */
	Grayscale(0x00080000),

	/**
	 * Illumination transformed.
	 */
	ILLUMINATION_TRANSFORM(0x00100000),

	/**
	 * Image level fusion.
	 */
	IMAGE_LEVEL_FUSION(0x00200000),

	/**
	 * Simulated near IR.
	 */
	SIMULATED_NEAR_IR(0x00400000);

	static {
		// Binds the native methods before the callback registered below can use them.
		Native.register(BDIFFacePostAcquisitionProcessing.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFacePostAcquisitionProcessingTypeOf(rhValue);
			}
		}, BDIFFacePostAcquisitionProcessing.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFacePostAcquisitionProcessingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.<NType>fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed; otherwise hValue was cleared after
			// ownership passed to the NType.
			NObject.unref(hValue);
		}
	}

	/**
	 * Keyed by each constant's value; bits 0x00000800 through 0x00008000 belong to no constant.
	 */
	private static final Map<Integer, BDIFFacePostAcquisitionProcessing> lookup = NTypes.<BDIFFacePostAcquisitionProcessing>getEnumMap(BDIFFacePostAcquisitionProcessing.class);

	/**
	 * NO_POST_ACQUISITION_PROCESSING is 0 and sets no bit, so it matches only a value of exactly
	 * 0; combined masks go through getSet.
	 */
	public static BDIFFacePostAcquisitionProcessing get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * A mask of 0x00000403 stands for ROTATED (0x01), CROPPED (0x02) and
	 * SUPER_RESOLUTION_PROCESSED (0x400).
	 */
	public static EnumSet<BDIFFacePostAcquisitionProcessing> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, BDIFFacePostAcquisitionProcessing.class);
	}

	private int value;

	private BDIFFacePostAcquisitionProcessing(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Native methods.
	// ===========================================================

	private static native int BdifFacePostAcquisitionProcessingTypeOf(HNObjectByReference rhValue);
}
