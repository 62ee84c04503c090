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

/**
 * Gender code of a face record.
 * <p>
 * The values are the gender codes of ISO/IEC 19794-5 (gender field of the facial information):
 * 0x00 unspecified, 0x01 male, 0x02 female and 0xFF unknown.
 */
public enum BDIFGender implements NEnum {

	UNSPECIFIED(0x00),
	MALE(0x01),
	FEMALE(0x02),
	UNKNOWN(0xFF);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFGender.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifGenderTypeOf(rhValue);
			}
		}, BDIFGender.class);
	}

	private static final Map<Integer, BDIFGender> lookup = NTypes.getEnumMap(BDIFGender.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifGenderTypeOf(rhValue));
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

	public static BDIFGender get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFGender(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifGenderTypeOf(HNObjectByReference rhValue);

}
