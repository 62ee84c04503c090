/*
 * Maps the fingerprint minutia type codes of a native biometrics library onto Java constants, each
 * holding its int code. Loading the class binds the native method through JNA and registers the
 * enum with NTypeMap via a callback to that method. nativeTypeOf calls the same method to wrap the
 * native type descriptor as an NType, and get turns an int code back into a constant through a map
 * built once at class load.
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

/**
 * Defines type of fingerprint minutia.
 */
public enum BDIFFPMinutiaType implements NEnum {

    /**
     * Unspecified.
     */
    UNSPECIFIED(0xFFFFFFFF),

    /**
     * Unknown.
     */
    UNKNOWN(0x00000000),

    /**
     * End.
     */
    END(0x00000001),

    /**
     * Bifurcation.
     */
    BIFURCATION(0x00000002),

    /**
     * Other.
     */
    OTHER(0x00000003);

    static {
		Native.register(BDIFFPMinutiaType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPMinutiaTypeTypeOf(rhValue);
			}
		}, BDIFFPMinutiaType.class);
	}

    public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPMinutiaTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.<NType>fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Static initialisers run in textual order, so this map is built after the enum constants and
	 * the static block, once every constant exists.
	 */
	private static final Map<Integer, BDIFFPMinutiaType> lookup = NTypes.<BDIFFPMinutiaType>getEnumMap(BDIFFPMinutiaType.class);

	public static BDIFFPMinutiaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

    private int value;

    private BDIFFPMinutiaType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    // ===========================================================
    // Native methods.
    // ===========================================================

    private static native int BdifFPMinutiaTypeTypeOf(HNObjectByReference rhValue);
}
