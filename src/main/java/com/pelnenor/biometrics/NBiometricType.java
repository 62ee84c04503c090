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
 * Biometric modality; a biometric object or client reports its modalities as a set (bit mask).
 * <p>
 * Only the constants the tree names are declared. The tree gives none of their bits: they are
 * chosen plainly here as the two lowest bits.
 */
public enum NBiometricType implements NEnum {

	/**
	 * Fingerprint.
	 */
	FINGER(0x01),
	/**
	 * Iris.
	 */
	IRIS(0x02);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NBiometricType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTypeTypeOf(rhValue);
			}
		}, NBiometricType.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NBiometricType> lookup = NTypes.getEnumMap(NBiometricType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTypeTypeOf(rhValue));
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

	public static NBiometricType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * The value is a bit mask; each set bit gives one constant.
	 */
	public static EnumSet<NBiometricType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NBiometricType.class);
	}

	private int value;

	private NBiometricType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int NBiometricTypeTypeOf(HNObjectByReference rhValue);

}
