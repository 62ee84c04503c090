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
 * Fingerprint pattern class.
 * <p>
 * Only UNKNOWN is named in the tree; the other class codes are not given by it.
 */
public enum BDIFFPatternClass implements NEnum {

	/**
	 * Default of ANFPatternClass. Code 0 is chosen plainly, as BDIFFPMinutiaType has UNKNOWN at 0.
	 */
	UNKNOWN(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFPatternClass.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPatternClassTypeOf(rhValue);
			}
		}, BDIFFPatternClass.class);
	}

	private static final Map<Integer, BDIFFPatternClass> lookup = NTypes.getEnumMap(BDIFFPatternClass.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPatternClassTypeOf(rhValue));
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

	public static BDIFFPatternClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPatternClass(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFPatternClassTypeOf(HNObjectByReference rhValue);

}
