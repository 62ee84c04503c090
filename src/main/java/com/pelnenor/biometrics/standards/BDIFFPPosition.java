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
 * Finger position code used by the fingerprint records and AN structures.
 * <p>
 * Only UNKNOWN is named in the tree; the other position codes are not given by it.
 */
public enum BDIFFPPosition implements NEnum {

	/**
	 * Default position of the AN structures. Code 0 is chosen plainly, as BDIFFPMinutiaType has
	 * UNKNOWN at 0.
	 */
	UNKNOWN(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFPPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPPositionTypeOf(rhValue);
			}
		}, BDIFFPPosition.class);
	}

	private static final Map<Integer, BDIFFPPosition> lookup = NTypes.getEnumMap(BDIFFPPosition.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPPositionTypeOf(rhValue));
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

	public static BDIFFPPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPPosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFPPositionTypeOf(HNObjectByReference rhValue);

}
