/*
 * Holds a rational number as two public int fields and connects it to the native library. The
 * static nativeTypeOf methods fetch the native type handles for the signed and unsigned forms.
 * toString copies the fields into an NRationalData structure, has native code format it, and
 * converts the returned native string. The static initializer binds the native methods and
 * registers the class with NTypeMap under both type handles. NTypeMap's lookup by class keeps the
 * first registration, so it resolves NRational to the signed type.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.jna.NRationalData;
import com.sun.jna.Native;

public final class NRational {

	/**
	 * Asks the native side for the signed rational type handle. On success hValue is set to null,
	 * so the finally passes null and the handle is released only when fromHandle throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRationalTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Same handle hand-off as nativeTypeOf, but for the unsigned rational type.
	 */
	public static NType unsignedNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NURationalTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public int numerator;
	public int denominator;

	/**
	 * Defaults both fields to zero, so the denominator is zero as well.
	 */
	public NRational() {
		this(0, 0);
	}

	public NRational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	/**
	 * The nested try/finally blocks release the native string, the data structure and the format
	 * wrapper in reverse order of creation, each one even if a later step throws.
	 */
	public final String toString(String format) {
		NStringWrapper formatWrapper = new NStringWrapper(format);
		try {
			NRationalData value = new NRationalData();
			try {
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NRationalToStringN(value, formatWrapper.getHandle(), rhValue));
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

	private static native int NRationalToStringN(NRationalData pValue, HNString hFormat, HNStringByReference rhValue);

	private static native int NRationalTypeOf(HNObjectByReference rhValue);

	private static native int NURationalTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NRational.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRationalTypeOf(rhValue);
			}
		}, NRational.class, NRationalData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NURationalTypeOf(rhValue);
			}
		}, NRational.class, NRationalData.class);
	}

}
