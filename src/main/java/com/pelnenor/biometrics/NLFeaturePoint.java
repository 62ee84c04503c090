/*
 * Holds one feature point as four public mutable fields and formats it through native code.
 * toString copies the fields into an NLFeaturePointData structure, passes it with an optional
 * format string to a native function, then converts and frees the returned native string. The
 * static initializer binds the native methods and registers the class with that structure type.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NLFeaturePointData;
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

public final class NLFeaturePoint {

	public short code;
	public short x;
	public short y;
	public byte confidence;

	static {
		Native.register(NLFeaturePoint.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLFeaturePointTypeOf(rhValue);
			}
		}, NLFeaturePoint.class, NLFeaturePointData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLFeaturePointTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public NLFeaturePoint() {
		this((short) 0, (short) 0, (short) 0);
	}

	public NLFeaturePoint(short code, short x, short y) {
		// The default confidence is (byte) 0xFE, which Java stores as -2 in the signed byte field.
		this(code, x, y, (byte) 0xFE);
	}

	public NLFeaturePoint(short code, short x, short y, byte confidence) {
		this.code = code;
		this.x = x;
		this.y = y;
		this.confidence = confidence;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Resources are released in the reverse order of acquisition. The native string is freed after
	 * conversion, then the data structure and the format wrapper are disposed, each in its own
	 * finally block, so a failing native call still releases them. toString() passes a null
	 * format.
	 */
	public final String toString(String format) {
		NStringWrapper formatWrapper = new NStringWrapper(format);
		try {
			NLFeaturePointData value = new NLFeaturePointData();
			try {
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NLFeaturePointToStringN(value, formatWrapper.getHandle(), rhValue));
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
			formatWrapper.dispose();
		}
	}

	private static native int NLFeaturePointToStringN(NLFeaturePointData value, HNString format, HNStringByReference rhValue);
	private static native int NLFeaturePointTypeOf(HNObjectByReference rhValue);
}
