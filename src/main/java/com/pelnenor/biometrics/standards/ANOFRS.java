/*
 * Records a name, an ANFPMinutiaeMethod and an equipment string, and registers the class with
 * NTypeMap as a native structure laid out by ANOFRSData. nativeTypeOf() queries the native type
 * through the JNA-bound ANOfrsTypeOf and returns it wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANOFRSData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANOFRS {

	public String name;
	public ANFPMinutiaeMethod method;
	public String equipment;

	static  {
		Native.register(ANOFRS.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANOfrsTypeOf(rhValue);
			}
		}, ANOFRS.class, ANOFRSData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANOfrsTypeOf(rhValue));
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
	 * The strings start null, but method starts as ANFPMinutiaeMethod.UNSPECIFIED, so the enum
	 * field is non-null unless it is set otherwise.
	 */
	public ANOFRS() {
		this(null, ANFPMinutiaeMethod.UNSPECIFIED, null);
	}

	/**
	 * No validation is done, so a null method is stored as given.
	 */
	public ANOFRS(String name, ANFPMinutiaeMethod method, String equipment) {
		this.name = name;
		this.method = method;
		this.equipment = equipment;
	}

	private static native int ANOfrsTypeOf(HNObjectByReference rhValue);

}
