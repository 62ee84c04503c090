/*
 * Maps the two minutia format constants to the ints 0 and 1 used by the native library, and links
 * the enum to its native type descriptor. The static block binds the native method and registers a
 * type-of callback with NTypeMap. nativeTypeOf calls the same native method directly and wraps the
 * returned handle as an NType.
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
 * Defines <b>FMCR</b> minutia formats.
 */
public enum FMCRMinutiaFormat implements NEnum {

	/**
	 * Compact size
	 */
	COMPACT_SIZE(0),

	/**
	 * Normal size
	 */
	NORMAL_SIZE(1);

	static {
		Native.register(FMCRMinutiaFormat.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return FmcrMinutiaFormatTypeOf(rhValue);
			}
		}, FMCRMinutiaFormat.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcrMinutiaFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set, so the finally block releases the handle.
			// After success it is nulled, and the returned NType owns it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, FMCRMinutiaFormat> LOOKUP = NTypes.getEnumMap(FMCRMinutiaFormat.class);

	private final int value;

	private FMCRMinutiaFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FMCRMinutiaFormat get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	private static native int FmcrMinutiaFormatTypeOf(HNObjectByReference rhValue);
}
