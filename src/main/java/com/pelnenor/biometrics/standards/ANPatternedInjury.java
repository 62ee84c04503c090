/*
 * Holds a code and a descriptive text as plain Java fields, and registers this class with the type
 * map together with its JNA structure class and a type-of callback. The static block binds the
 * native method before nativeTypeOf or the callback can call it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPatternedInjuryData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANPatternedInjury {

	static {
		// JNA direct mapping binds each native method of this class to the biometrics library.
		Native.register(ANPatternedInjury.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANPatternedInjuryTypeOf(rhValue);
			}
		}, ANPatternedInjury.class, ANPatternedInjuryData.class);
	}

	private static native int ANPatternedInjuryTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		// NResult.check throws on a failing status, so a handle is read only after success.
		NResult.check(ANPatternedInjuryTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hType = null;
			return value;
		} finally {
			// If fromHandle threw, hType still holds the handle and is released here; after
			// success it is null.
			NObject.unref(hType);
		}
	}

	public String code;
	public String descriptiveText;

	public ANPatternedInjury() {
		this(null, null);
	}

	public ANPatternedInjury(String code, String descriptiveText) {
		this.code = code;
		this.descriptiveText = descriptiveText;
	}

}
