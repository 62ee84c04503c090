/*
 * Enumerates AN image type codes and links the enum to its native type. Class initialization
 * builds the code-to-constant lookup, binds the native TypeOf function and registers an adapter
 * for it with NTypeMap. nativeTypeOf calls the same function and wraps the handle as an NType. get
 * resolves an integer code through the lookup.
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

public enum ANImageType implements NEnum {
	/**
	 * UNSPECIFIED is -1 at ordinal 0, so each code through LEFT_ARM is its ordinal minus one
	 * (LEFT_ARM: code 25, ordinal 26). OTHER breaks the pattern with code 255 at ordinal 27.
	 */
	UNSPECIFIED(-1),
	FACE(0),
	SCAR(1),
	MARK(2),
	TATTOO(3),
	FRONTAL_C(4),
	REAR_C(5),
	HEAD(6),
	FRONTAL_N(7),
	REAR_N(8),
	TORSO_BACK(9),
	TORSO_FRONT(10),
	CONDITION(11),
	MISSING(12),
	CHEST(13),
	FEET(14),
	EXTRA_ORAL(15),
	INTRA_ORAL(16),
	LIP(17),
	HANDS_PALM(18),
	HANDS_BACK(19),
	GENITALS(20),
	BUTTOCK(21),
	RIGHT_LEG(22),
	LEFT_LEG(23),
	RIGHT_ARM(24),
	LEFT_ARM(25),
	OTHER(255);

	private static final Map<Integer, ANImageType> lookup = NTypes.getEnumMap(ANImageType.class);
	private int value;

	static {
		// Binding runs during class initialization, so the native method is registered before
		// nativeTypeOf or the adapter can call it.
		Native.register(ANImageType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
            public int typeOf(HNObjectByReference rhValue) {
	            return ANImageTypeTypeOf(rhValue);
            }
		}, ANImageType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANImageType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANImageType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	private static native int ANImageTypeTypeOf(HNObjectByReference rhValue);

}
