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
 * Hair color code, also used for the bald value of ANHairColor.
 * <p>
 * The values are the hair colour codes of ISO/IEC 19794-5:2005 (hair colour field of the facial
 * information), 0x00 to 0x07 and 0xFF for unknown.
 */
public enum BDIFHairColor implements NEnum {

	UNSPECIFIED(0x00),
	BALD(0x01),
	BLACK(0x02),
	BLONDE(0x03),
	BROWN(0x04),
	GRAY(0x05),
	WHITE(0x06),
	RED(0x07),
	UNKNOWN(0xFF);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFHairColor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifHairColorTypeOf(rhValue);
			}
		}, BDIFHairColor.class);
	}

	private static final Map<Integer, BDIFHairColor> lookup = NTypes.getEnumMap(BDIFHairColor.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifHairColorTypeOf(rhValue));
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

	public static BDIFHairColor get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFHairColor(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifHairColorTypeOf(HNObjectByReference rhValue);

}
