/*
 * Stores a spectrum as lower and upper bounds and registers the class with NTypeMap alongside
 * ANSpectrumData. The static initializer binds the native type-of function. nativeTypeOf then
 * wraps the handle that function returns as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSpectrumData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSpectrum {

	static {
		Native.register(ANSpectrum.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSpectrumTypeOf(rhValue);
			}
		}, ANSpectrum.class, ANSpectrumData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSpectrumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If wrapping fails, hValue is released before the exception is rethrown.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * A Java short is signed, ranging from -32768 to 32767, so 40000 cast to short becomes -25536.
	 */
	public short lowerBound;
	public short upperBound;

	public ANSpectrum() {
		// Both bounds default to zero.
		this((short) 0, (short) 0);
	}

	/**
	 * The bounds are stored as given, without ordering or range checks.
	 */
	public ANSpectrum(short lowerBound, short upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	private static native int ANSpectrumTypeOf(HNObjectByReference rhValue);
}
