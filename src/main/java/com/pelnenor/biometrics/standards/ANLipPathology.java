/*
 * Lists the lip pathology codes as enum constants. Each is a distinct power of two from 0x1 to
 * 0x10000, with OTHER at 0x800000 and UNSPECIFIED at zero. Static setup builds the value lookup,
 * binds the native type query through JNA and registers it with NTypeMap, so nativeTypeOf() and
 * get() can work.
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

public enum ANLipPathology implements NEnum {

	UNSPECIFIED(0x0),
	HERPETIC_LESIONS(0x1),
	SCARS(0x2),
	SEVERE_CRACKING(0x4),
	BLOOD_VARICOSITIES(0x8),
	INTENSE_WHIRLS(0x10),
	MOLE(0x20),
	CUTS_AND_SCABS(0x40),
	CLEFT_LIP_UNILATERAL_INCOMPLETE_LEFT(0x80),
	CLEFT_LIP_UNILATERAL_INCOMPLETE_RIGHT(0x100),
	CLEFT_LIP_UNILATERAL_COMPLETE_LEFT(0x200),
	CLEFT_LIP_UNILATERAL_COMPLETE_RIGHT(0x400),
	CLEFT_LIP_BILATERAL_INCOMPLETE(0x0800),
	CLEFT_LIP_BILATERAL_COMPLETE(0x1000),
	PIERCING_UPPER_LIP(0x2000),
	PIERCING_LOWER_LIP(0x4000),
	TATTOO_UPPER_LIP(0x8000),
	TATTOO_LOWER_LIP(0x10000),
	/**
	 * No constant holds a sum of flags, so a value such as 0x3 (HERPETIC_LESIONS plus SCARS) has
	 * no key in lookup and get() cannot match it to one constant.
	 */
	OTHER(0x800000);

	private static final Map<Integer, ANLipPathology> lookup = NTypes.getEnumMap(ANLipPathology.class);

	static  {
		Native.register(ANLipPathology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANLipPathologyTypeOf(rhValue);
			}
		}, ANLipPathology.class);
	}

	/**
	 * hValue is set to null only after fromHandle succeeds, so the finally block releases the
	 * handle only when wrapping failed.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLipPathologyTypeOf(rhValue));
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

	public static ANLipPathology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANLipPathology(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANLipPathologyTypeOf(HNObjectByReference rhValue);

}
