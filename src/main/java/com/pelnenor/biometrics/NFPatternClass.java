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
 * Fingerprint pattern class.
 * <p>
 * Only UNKNOWN is named in the tree; its native value 0 is chosen plainly.
 */
public enum NFPatternClass implements NEnum {

	/**
	 * Pattern class not known.
	 */
	UNKNOWN(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NFPatternClass.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFPatternClassTypeOf(rhValue);
			}
		}, NFPatternClass.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NFPatternClass> lookup = NTypes.getEnumMap(NFPatternClass.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFPatternClassTypeOf(rhValue));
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

	public static NFPatternClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFPatternClass(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int NFPatternClassTypeOf(HNObjectByReference rhValue);

}
