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
 * Method by which minutiae were encoded (ANOFRS).
 * <p>
 * Only UNSPECIFIED is named in the tree; the other method codes are not given by it.
 */
public enum ANFPMinutiaeMethod implements NEnum {

	/**
	 * Default of ANOFRS. Code 0 follows the UNSPECIFIED(0) of the sibling AN enums.
	 */
	UNSPECIFIED(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(ANFPMinutiaeMethod.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPMinutiaeMethodTypeOf(rhValue);
			}
		}, ANFPMinutiaeMethod.class);
	}

	private static final Map<Integer, ANFPMinutiaeMethod> lookup = NTypes.getEnumMap(ANFPMinutiaeMethod.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPMinutiaeMethodTypeOf(rhValue));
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

	public static ANFPMinutiaeMethod get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANFPMinutiaeMethod(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANFPMinutiaeMethodTypeOf(HNObjectByReference rhValue);

}
