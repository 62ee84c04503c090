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
 * A lower value means better quality, from EXCELLENT at 1 to POOR at 5, and UNKNOWN at 0 means no
 * quality was computed.
 */
public enum NFIQQuality implements NEnum {

	/**
	 * NFIQ quality is 5
	 */
	POOR(5),
	/**
	 * NFIQ quality is 4
	 */
	FAIR(4),
	/**
	 * NFIQ quality is 3
	 */
	GOOD(3),
	/**
	 * NFIQ quality is 2
	 */
	VERY_GOOD(2),
	/**
	 * NFIQ quality is 1
	 */
	EXCELLENT(1),
	/**
	 * NFIQ could not compute quality
	 */
	UNKNOWN(0);

	static {
		// Static code runs in textual order, so lookup is still unassigned during this block and
		// nothing here may call get.
		Native.register(NFIQQuality.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NfiqQualityTypeOf(rhValue);
			}
		}, NFIQQuality.class);
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	/**
	 * Returns type of this native type.
	 * <p>
	 * @return Type of this native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference ptr = new HNObjectByReference();
		// check runs before ptr is read, so the handle is only used after a successful native
		// call.
		NResult.check(NfiqQualityTypeOf(ptr));
		HNObject hResult = ptr.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hResult, true, true, NType.class);
		} catch (Throwable e) {
			// If wrapping the handle fails, it is released before rethrowing so it is not left
			// referenced.
			NObject.unref(hResult);
			throw e;
		}
		hResult = null;
		NObject.unref(hResult);
		return value;
	}

	public static NFIQQuality get(int value) {
		// Looks up the constant by its value, so 3 gives GOOD.
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Public properties
	// ===========================================================

	public boolean isValid() {
		// Validity is decided by the native library from the raw value, not by this enum.
		return NfiqQualityIsValid(value);
	}

	// ===========================================================
	// Public override methods
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private int value;

	// ===========================================================
	// Constructors
	// ===========================================================

	private NFIQQuality(int value) {
		this.value = value;
	}

	// ===========================================================
	// Private static fields
	// ===========================================================

	private final static Map<Integer, NFIQQuality> lookup = NTypes.getEnumMap(NFIQQuality.class);

	// ===========================================================
	// Private native methods
	// ===========================================================

	private static native boolean NfiqQualityIsValid(int quality); // [in] HNfiqQuality quality
	/** return type: HResult */
	private static native int NfiqQualityTypeOf(HNObjectByReference rhValue); // returns [out] HType

	// ===========================================================

}
