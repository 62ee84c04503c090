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
 * Eye color code of a face record.
 * <p>
 * The values are the eye colour codes of ISO/IEC 19794-5:2005 (eye colour field of the facial
 * information), 0x00 to 0x07 and 0xFF for other or unknown.
 */
public enum BDIFEyeColor implements NEnum {

	UNSPECIFIED(0x00),
	BLACK(0x01),
	BLUE(0x02),
	BROWN(0x03),
	GRAY(0x04),
	GREEN(0x05),
	MULTI_COLORED(0x06),
	PINK(0x07),
	OTHER_OR_UNKNOWN(0xFF);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFEyeColor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifEyeColorTypeOf(rhValue);
			}
		}, BDIFEyeColor.class);
	}

	private static final Map<Integer, BDIFEyeColor> lookup = NTypes.getEnumMap(BDIFEyeColor.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifEyeColorTypeOf(rhValue));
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

	public static BDIFEyeColor get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFEyeColor(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifEyeColorTypeOf(HNObjectByReference rhValue);

}
