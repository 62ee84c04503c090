package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Holds no state: it registers the native type of the biometric common types together with their
 * enums, and converts the raw angles stored in minutiae, cores and deltas.
 */
public final class NBiometricTypes {

	static {
		Native.register(NBiometricTypes.class, NBiometrics.NATIVE_LIBRARY);
		// A single native type registration covers NBiometricTypes together with every class listed
		// after it.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTypesTypeOf(rhValue);
			}
		}, NBiometricTypes.class,
		NBiometricType.class, NBiometricStatus.class, NFImpressionType.class, NFPosition.class, NFPatternClass.class,
		NEPosition.class, NEImageType.class, NGender.class, NICAOWarning.class);
	}

	private static native int NBiometricTypesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTypesTypeOf(rhValue));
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

	// Angles

	public static float angleToDegrees(byte value) {
		// Masking reads the byte as unsigned 0..255, so a minutia angle stored as (byte) 200 is
		// converted as 200, not -56.
		return angleToDegrees(value & 0xFF);
	}

	public static float angleToDegrees(int value) {
		return NBiometricTypesAngleToDegrees(value);
	}

	private static native float NBiometricTypesAngleToDegrees(int value);

	public static int angleFromDegrees(float value) {
		return NBiometricTypesAngleFromDegrees(value);
	}

	private static native int NBiometricTypesAngleFromDegrees(float value);

	public static double angleToRadians(byte value) {
		return angleToRadians(value & 0xFF);
	}

	public static double angleToRadians(int value) {
		return NBiometricTypesAngleToRadians(value);
	}

	private static native double NBiometricTypesAngleToRadians(int value);

	public static int angleFromRadians(double value) {
		return NBiometricTypesAngleFromRadians(value);
	}

	private static native int NBiometricTypesAngleFromRadians(double value);

	/**
	 * Holds only static members and is not meant to be instantiated.
	 */
	private NBiometricTypes() {
	}

}
