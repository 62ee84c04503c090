/*
 * Mirrors a native capture-option flags type as a Java enum. Each constant stores its native int:
 * MANUAL is 1 and STREAM is 2. The static block binds the type-of native and registers the enum
 * with NTypeMap. The get and getSet methods map native ints back to constants through a lookup map
 * built from those stored values. isValid asks the native library instead of checking on the Java
 * side.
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Defines biometric capture modes.
 */
public enum NBiometricCaptureOption implements NEnum {

	/**
	 * Modifies the default option and specifies manual capture.
	 */
	MANUAL(1),
	/**
	 * Modifies the default option and specifies stream capture.
	 */
	STREAM(2);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricCaptureOptionsTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// Ownership of the type handle moves to the returned NType, and the finally releases
			// it only when wrapping fails.
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static final native int NBiometricCaptureOptionsTypeOf(HNObjectByReference rhValue);
	private static final native boolean NBiometricCaptureOptionsIsValid(int value);

	static {
		Native.register(NBiometricCaptureOption.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricCaptureOptionsTypeOf(rhValue);
			}
		}, NBiometricCaptureOption.class);
	}

	/**
	 * Enum constants are built before static fields, so each value is set when this map is filled.
	 */
	private static final Map<Integer, NBiometricCaptureOption> lookup = NTypes.getEnumMap(NBiometricCaptureOption.class);

	public static NBiometricCaptureOption get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * MANUAL and STREAM sit on separate bits (1 and 2), so a native mask of 3 can carry both.
	 * NTypes.getEnumSet does the decoding.
	 */
	public static EnumSet<NBiometricCaptureOption> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NBiometricCaptureOption.class);
	}

	private int value;

	NBiometricCaptureOption(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public boolean isValid() {
		// Validity is decided by the native library for this constant's int.
		return NBiometricCaptureOptionsIsValid(value);
	}

}
