package com.pelnenor.biometrics;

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

/**
 * Gender of a subject or face.
 * <p>
 * The values are the gender codes of ISO/IEC 19794-5 (gender field of the facial information):
 * 0x00 unspecified, 0x01 male, 0x02 female and 0xFF unknown; BDIFGender has the same codes.
 */
public enum NGender implements NEnum {

	UNSPECIFIED(0x00),
	MALE(0x01),
	FEMALE(0x02),
	UNKNOWN(0xFF);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NGender.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NGenderTypeOf(rhValue);
			}
		}, NGender.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NGender> lookup = NTypes.getEnumMap(NGender.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGenderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static NGender get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NGender(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int NGenderTypeOf(HNObjectByReference rhValue);

}
