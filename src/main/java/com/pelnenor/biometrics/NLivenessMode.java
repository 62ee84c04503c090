/*
 * Maps liveness modes between integer codes and Java constants, and exposes the matching native
 * type. It uses the same native binding, handle release and NTypeMap registration pattern as the
 * action enum.
 */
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

public enum NLivenessMode implements NEnum {
	/**
	 * Codes are sequential, not bit flags: PASSIVE_AND_ACTIVE has its own code 0x03, and CUSTOM is
	 * 0x05 rather than a SIMPLE-plus-PASSIVE mask. So only get, with the whole value, applies
	 * here.
	 */
	NONE(0x00),
	PASSIVE(0x01),
	ACTIVE(0x02),
	PASSIVE_AND_ACTIVE(0x03),
	SIMPLE(0x04),
	CUSTOM(0x05);
	
    private int value;

    private NLivenessMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
    
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(NLivenessModeTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        NType value;
        try {
            value = NObject.fromHandle(hValue, true, true, NType.class);
            // Ownership passed to the wrapper; nothing left to release
            hValue = null;
        } finally {
            // Releases the handle only when fromHandle failed; after success hValue was set to
            // null.
            NObject.unref(hValue);
        }
        return value;
    }
    
    private static final Map<Integer, NLivenessMode> lookup= NTypes.getEnumMap(NLivenessMode.class);
    
    public static NLivenessMode get(int value) {
    	return NTypes.getEnum(value, lookup);
    }
    
    static {
        // Must run before NLivenessModeTypeOf is called, since it binds that native method to the
        // library.
        Native.register(NLivenessMode.class, NBiometrics.NATIVE_LIBRARY);
        NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLivenessModeTypeOf(rhValue);
			}
		}, NLivenessMode.class);
    }
    
    private static native int NLivenessModeTypeOf(HNObjectByReference rhValue);
    
}
