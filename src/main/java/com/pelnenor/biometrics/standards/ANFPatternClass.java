/*
 * Holds a pattern-class value as a BDIFFPatternClass plus a vendor string, and ties this Java
 * class to its native type. The static initializer binds the native method through JNA and
 * registers the class with ANFPatternClassData and a type callback in NTypeMap. nativeTypeOf asks
 * the native library for the type handle and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPatternClassData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFPatternClass {

	/**
	 * Public and mutable; the constructors store whatever is passed, including null, without
	 * checks.
	 */
	public BDIFFPatternClass value;
	public String vendorValue;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call fills rhValue, and its status code goes to NResult.check before the
		// handle is read.
		NResult.check(ANFPatternClassTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(ANFPatternClass.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPatternClassTypeOf(rhValue);
			}
		}, ANFPatternClass.class, ANFPatternClassData.class);
	}

	public ANFPatternClass() {
		this(BDIFFPatternClass.UNKNOWN, null);
	}

	public ANFPatternClass(BDIFFPatternClass value, String vendorValue) {
		this.value = value;
		this.vendorValue = vendorValue;
	}

	private static native int ANFPatternClassTypeOf(HNObjectByReference rhValue);

}
