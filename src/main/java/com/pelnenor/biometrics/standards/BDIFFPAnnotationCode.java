/*
 * Lists the annotation codes as constants that carry explicit numbers. Loading the enum binds its
 * native method and registers it with NTypeMap. get maps an integer back to a constant through a
 * table built once at class load.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum BDIFFPAnnotationCode implements NEnum {

	/**
	 * getValue returns the number in parentheses, which is the code used with the native library,
	 * not ordinal().
	 */
	AMPUTATED_FINGER(0),
	UNUSABLE_IMAGE(1);

	static {
		Native.register(BDIFFPAnnotationCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPAnnotationCodeTypeOf(rhValue);
			}
		}, BDIFFPAnnotationCode.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPAnnotationCodeTypeOf(h));
		HNObject ptr = h.getValue();
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	private native static int BdifFPAnnotationCodeTypeOf(HNObjectByReference rhValue);

	/**
	 * Static initializers run in textual order: the constants first, then the registration block,
	 * then this integer-keyed map. get hands the integer and this map to NTypes.getEnum.
	 */
	private static final Map<Integer, BDIFFPAnnotationCode> lookup = NTypes.getEnumMap(BDIFFPAnnotationCode.class);
	public static BDIFFPAnnotationCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPAnnotationCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
