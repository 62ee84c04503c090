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
 * Biometric Data Interchange Formats standard
 */
public enum BDIFStandard implements NEnum {

	/**
	 * No standard specified
	 */
	UNSPECIFIED(-1),

	/**
	 * International Standards Organization and International Electrotechnical
	 * Commission standards
	 */
	ISO(0),

	/**
	 * American National Standards Institute standards
	 */
	ANSI(1);

	static {
		Native.register(BDIFStandard.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the enum with the type map so native type lookups resolve to BDIFStandard.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifStandardTypeOf(rhValue);
			}
		}, BDIFStandard.class);
	}

	private static native int BdifStandardTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifStandardTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success the returned object takes over the handle
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// Releases the handle when wrapping fails, since no Java object has taken ownership of
			// it.
			NObject.unref(hValue);
			throw e;
		}
	}

	private static final Map<Integer, BDIFStandard> lookup;

	static {
		// Filled from the enum constants when the class initializes; get maps native codes through
		// it, so get(1) returns ANSI.
		lookup = NTypes.getEnumMap(BDIFStandard.class);
	}

	public static BDIFStandard get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFStandard(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Returns whether the standard is valid.
	 *
	 * @return {@code true} if valid; otherwise, {@code false}.
	 */
	public boolean isValid() {
		// Validity is decided by the native library from the integer value, not by the Java
		// constants.
		return BdifStandardIsValid(value);
	}

	private static native boolean BdifStandardIsValid(int value);
}
