/*
 * Classifies a minutia as unknown, a ridge end, a bifurcation or other, each with an int code from
 * 0 to 3, and converts codes back to constants through get. Loading the enum builds the lookup
 * map, binds its native method and registers the enum with NTypeMap. nativeTypeOf returns the
 * native type descriptor.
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

public enum NFMinutiaType implements NEnum {

	/**
	 * The no-argument NFMinutia constructor uses this constant, code 0.
	 */
	UNKNOWN(((int) 0x00000000)),
	END(((int) 0x00000001)),
	BIFURCATION(((int) 0x00000002)),
	OTHER(((int) 0x00000003));

	private static final Map<Integer, NFMinutiaType> lookup = NTypes.getEnumMap(NFMinutiaType.class);

	static {
		// Binding must happen before any call to NFMinutiaTypeTypeOf, which has no Java body.
		Native.register(NFMinutiaType.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaTypeTypeOf(rhValue);
			}
		}, NFMinutiaType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is released here only if wrapping it failed.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFMinutiaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFMinutiaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int NFMinutiaTypeTypeOf(HNObjectByReference rhValue);
}
