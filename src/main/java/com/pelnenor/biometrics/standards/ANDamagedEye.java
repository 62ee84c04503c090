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
 * Damaged or missing eye code.
 */
public enum ANDamagedEye implements NEnum {

	/**
	 * Indicates that the eye was not properly identified as left or right.
	 */
	UNSPECIFIED(0),
	/**
	 * Indicates that the person has a missing eye.
	 */
	MISSING(1),
	/**
	 * Indicates that the person has an eye that is not able to be captured.
	 */
	UNABLE_TO_CAPTURE(2);

	static {
		// Registration runs during class initialization, before nativeTypeOf or get can be called.
		Native.register(ANDamagedEye.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDamagedEyeTypeOf(rhValue);
			}
		}, ANDamagedEye.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDamagedEyeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Reached with a live handle only if fromHandle threw. Otherwise the returned NType
			// owns it.
			NObject.unref(hValue);
		}
	}

	private static native int ANDamagedEyeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, ANDamagedEye> lookup = NTypes.getEnumMap(ANDamagedEye.class);
	/**
	 * Gets ANDamagedEye by its value.
	 * @param value A value of ANDamagedEye to get.
	 * @return ANDamagedEye value with specified {@code value}.
	 */
	public static ANDamagedEye get(int value) {
		// Looks up by numeric code. 0 gives UNSPECIFIED, which means the eye side was not
		// identified, not that an eye is absent.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANDamagedEye(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
