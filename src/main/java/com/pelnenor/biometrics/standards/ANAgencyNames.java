/*
 * Holds the destination and originating agency names as two public string fields. Loading the
 * class binds its native type function and registers the class with NTypeMap as a structure paired
 * with ANAgencyNamesData. nativeTypeOf returns the native type as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAgencyNamesData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANAgencyNames {

	private static native int ANAgencyNamesTypeOf(HNObjectByReference rhValue);
	static {
		Native.register(ANAgencyNames.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAgencyNamesTypeOf(rhValue);
			}
		}, ANAgencyNames.class, ANAgencyNamesData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAgencyNamesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after fromHandle succeeds stops the finally block from releasing the
			// handle; if fromHandle throws, hValue is still set and is released.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public String destinationAgency;
	public String originatingAgency;

	public ANAgencyNames() {
		// Both names default to null.
		this(null, null);
	}

	public ANAgencyNames(String destinationAgency, String originatingAgency) {
		this.destinationAgency = destinationAgency;
		this.originatingAgency = originatingAgency;
	}

}
