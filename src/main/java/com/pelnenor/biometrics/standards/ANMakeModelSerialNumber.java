/*
 * Holds a device make, model and serial number as three public strings and ties this class to its
 * native structure layout. The static block registers the native type query with JNA and passes
 * NTypeMap that query together with this class and ANMakeModelSerialNumberData. nativeTypeOf()
 * returns the descriptor that query yields.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANMakeModelSerialNumberData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANMakeModelSerialNumber {

	public String make;
	public String model;
	public String serialNumber;

	static  {
		Native.register(ANMakeModelSerialNumber.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANMakeModelSerialNumberTypeOf(rhValue);
			}
		}, ANMakeModelSerialNumber.class, ANMakeModelSerialNumberData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANMakeModelSerialNumberTypeOf(rhValue));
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
	 * All three fields start as null, and callers fill them directly because they are public and
	 * mutable.
	 */
	public ANMakeModelSerialNumber() {
		this(null, null, null);
	}

	/**
	 * Stores the given references as they are, with no checks, so nulls are accepted.
	 */
	public ANMakeModelSerialNumber(String make, String model, String serialNumber) {
		this.make = make;
		this.model = model;
		this.serialNumber = serialNumber;
	}

	private static native int ANMakeModelSerialNumberTypeOf(HNObjectByReference rhValue);

}
