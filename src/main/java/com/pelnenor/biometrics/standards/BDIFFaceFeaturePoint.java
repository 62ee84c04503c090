/*
 * Holds one face feature point as a mutable Java object with a type, a code and x, y, z
 * coordinates, and formats it through the native library. Class loading binds the native methods
 * through JNA and registers the class with NTypeMap together with its native layout
 * BDIFFaceFeaturePointData. To format, toString copies the fields into a BDIFFaceFeaturePointData,
 * has the native side produce a string, converts it to a Java string and then releases the native
 * resources it used. nativeTypeOf wraps the native type descriptor as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFaceFeaturePointData;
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

/**
 * Describes a face feature point.
 */
public final class BDIFFaceFeaturePoint {

	// ===========================================================
	// Native method for type registration.
	// ===========================================================

	static {
		Native.register(BDIFFaceFeaturePoint.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceFeaturePointTypeOf(rhValue);
			}
		}, BDIFFaceFeaturePoint.class, BDIFFaceFeaturePointData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceFeaturePointTypeOf(rhValue));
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

	/**
	 * Feature point type.
	 */
	public BDIFFaceFeaturePointType type;
	/**
	 * Feature point code.
	 */
	public byte code;
	/**
	 * X coordinate.
	 */
	public int x;
	/**
	 * Y coordinate.
	 */
	public int y;
	/**
	 * Z coordinate.
	 */
	public int z;

	/**
	 * Chains through the three-argument constructor, giving type POINT_2D, code 0 and x, y, z all
	 * 0.
	 */
	public BDIFFaceFeaturePoint() {
		this((byte)0, 0, 0);
	}

	public BDIFFaceFeaturePoint(byte code, int x, int y) {
		this(BDIFFaceFeaturePointType.POINT_2D, code, x, y);
	}

	/**
	 * Sets z to 0 whatever type is passed; only the five-argument constructor takes a z value.
	 */
	public BDIFFaceFeaturePoint(BDIFFaceFeaturePointType type, byte code, int x, int y) {
		this.type = type;
		this.code = code;
		this.x = x;
		this.y = y;
		this.z = 0;
	}

	public BDIFFaceFeaturePoint(BDIFFaceFeaturePointType type, byte code, int x, int y, int z) {
		this.type = type;
		this.code = code;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Nested finally blocks release resources in reverse order of creation: first the native
	 * string after conversion, then the data structure, then the format wrapper. Each one is freed
	 * even if a later step throws.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			BDIFFaceFeaturePointData value = new BDIFFaceFeaturePointData();
			try {
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifFaceFeaturePointToStringN(value, f.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}

	// ===========================================================
	// Native methods.
	// ===========================================================

	private static native int BdifFaceFeaturePointTypeOf(HNObjectByReference rhValue);

	/**
	 * Takes the point data, a format string handle and an out-parameter that receives a native
	 * string, which the caller frees.
	 */
	private static native int BdifFaceFeaturePointToStringN(BDIFFaceFeaturePointData value, HNString format, HNStringByReference rhString);
}
