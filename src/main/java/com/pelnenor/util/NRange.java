/*
 * Holds a pair of int bounds, from and to, and uses the core native library to format them and to
 * look up their native type. The static initializer binds the native methods and registers NRange
 * and NRangeData with NTypeMap together with a type-of callback. toString copies the fields into
 * an NRangeData, asks native code for the text, then converts and frees the returned native
 * string.
 */
package com.pelnenor.util;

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
import com.pelnenor.util.jna.NRangeData;
import com.sun.jna.Native;

public final class NRange {

	static {
		// Runs once during class initialization, so the native methods are bound before any member
		// can call them.
		Native.register(NRange.class, NCore.NATIVE_LIBRARY);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRangeTypeOf(rhValue);
			}
		}, NRange.class, NRangeData.class);
	}

	private static native int NRangeTypeOf(HNObjectByReference rhValue);

	private static native int NRangeToStringN(NRangeData data, HNString format, HNStringByReference rhValue);

	public int from;

	public int to;

	public NRange(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public NRange() {
		this(0, 0);
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		NRangeData data;
		HNStringByReference rhValue = new HNStringByReference();
		HNString hString;
		// The wrapper is disposed in the outermost finally, so it is released even if creating or
		// filling NRangeData fails.
		NStringWrapper formatNStringWrapper = new NStringWrapper(format);
		try {
			data = new NRangeData();
			try {
				data.setObject(this);
				NResult.check(NRangeToStringN(data, formatNStringWrapper.getHandle(), rhValue));
				hString = rhValue.getValue();
				try {
					return NTypes.toString(hString);
				} finally {
					// The native string is freed even when converting it to a Java string throws.
					NTypes.free(hString);
				}
			} finally {
				data.dispose();
			}
		} finally {
			formatNStringWrapper.dispose();
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRangeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue still holds the handle here and it is passed to unref.
			NObject.unref(hValue);
		}
	}

}
