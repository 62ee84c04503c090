/*
 * Maps the three biometric matching speed levels to the integer codes 0, 128 and 256 that the
 * native library uses. The static block binds the native methods and registers the enum with
 * NTypeMap, so native type lookups resolve to this class. get turns a native code back into a
 * constant through a map built once from the enum's values, and getValue goes the other way.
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

/**
 * Defines different biometric matching speed levels.
 */
public enum NMatchingSpeed implements NEnum {

	/**
	 * Lowest biometric matching speed level.
	 */
	LOW(0), 

	/**
	 * Medium-level of biometric matching speed.
	 */
	MEDIUM(128), 

	/**
	 * Highest biometric matching speed level.
	 */
	HIGH(256);

	static {
		// Binds the native declarations of this class, including NMatchingSpeedTypeOf, which the
		// callback registered next calls.
		Native.register(NMatchingSpeed.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMatchingSpeedTypeOf(rhValue);				
			}

		}, NMatchingSpeed.class);
	}

	/**
	 * Retrieves native type which encapsulates this type.
	 *
	 * @return Native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native result code is checked before the out-handle is read, so a failed call never
		// reaches fromHandle.
		NResult.check(NMatchingSpeedTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If wrapping throws, the catch unreferences the handle before rethrowing, so the
			// native type reference is not left held.
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object.
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	//==================================================
	// Natives
	//==================================================

	private static native int NMatchingSpeedTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Methods
	// ===========================================================

	public static NMatchingSpeed get(int value) {
		// Looks the code up in the map built from the constants; for example 128 yields MEDIUM.
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private static final Map<Integer, NMatchingSpeed> lookup = NTypes.getEnumMap(NMatchingSpeed.class);

	/**
	 * The native code of each constant, assigned only by the constructor.
	 */
	private int value;

	// ===========================================================
	// Getters/Setters
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	private NMatchingSpeed(int value) {
		this.value = value;
	}
}
