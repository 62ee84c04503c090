package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANHairColorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Hair color, with the color of the remaining hair when the subject is bald.
 */
public final class ANHairColor {

	public BDIFHairColor value;
	public BDIFHairColor baldValue;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANHairColor.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANHairColorData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANHairColorTypeOf(rhValue);
			}
		}, ANHairColor.class, ANHairColorData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANHairColorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public ANHairColor(BDIFHairColor value, BDIFHairColor baldValue) {
		this.value = value;
		this.baldValue = baldValue;
	}

	private static native int ANHairColorTypeOf(HNObjectByReference rhValue);

}
