/*
 * Lists the native face feature point type codes 1 to 4 as Java constants, used as the type field
 * of BDIFFaceFeaturePoint. Class loading binds the native type query through JNA and registers the
 * enum with NTypeMap. nativeTypeOf wraps the descriptor that query returns as an NType, and get
 * converts a raw int back to a constant through a map built once at class load.
 */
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

import java.util.Map;

/**
 * Describes a face feature point type.
 */
public enum BDIFFaceFeaturePointType implements NEnum {

	/**
	 * 2D point.
	 */
	POINT_2D(0x00000001),

	/**
	 * Anthropometric 2D landmark.
	 */
	ANTHROPOMETRIC_2D_LANDMARK(0x00000002),

	/**
	 * Anthropometric 3D landmark.
	 */
	ANTHROPOMETRIC_3D_LANDMARK(0x00000003),

	/**
	 * 3D point.
	 */
	POINT_3D(0x00000004);

	static {
		// Binds the native methods declared below through JNA before NTypeMap is handed the
		// callback that calls one of them.
		Native.register(BDIFFaceFeaturePointType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceFeaturePointTypeTypeOf(rhValue);
			}
		}, BDIFFaceFeaturePointType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceFeaturePointTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.<NType>fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, BDIFFaceFeaturePointType> lookup = NTypes.<BDIFFaceFeaturePointType>getEnumMap(BDIFFaceFeaturePointType.class);

	/**
	 * No constant here carries code 0; the lowest is POINT_2D at 1, which the shorter
	 * BDIFFaceFeaturePoint constructors choose by default.
	 */
	public static BDIFFaceFeaturePointType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFaceFeaturePointType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Native methods.
	// ===========================================================

	private static native int BdifFaceFeaturePointTypeTypeOf(HNObjectByReference rhValue);
}
