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
 * Enumeration that defines boundary code.
 */
public enum ANBoundaryCode implements NEnum {

	/**
	 * An unspecified shape.
	 */
	UNSPECIFIED(0),
	/**
	 * A circular shape.
	 */
	CIRCLE(1),
	/**
	 * An elliptical shape.
	 */
	ELLIPSE(2),
	/**
	 * A polygonal shape.
	 */
	POLYGON(3);

	static {
		// Registration happens in class initialization, before any static member is usable.
		// nativeTypeOf can therefore call ANBoundaryCodeTypeOf without a separate setup step.
		Native.register(ANBoundaryCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANBoundaryCodeTypeOf(rhValue);
			}
		}, ANBoundaryCode.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANBoundaryCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Reached with a non-null handle only if fromHandle threw. Otherwise ownership has
			// passed to the returned NType.
			NObject.unref(hValue);
		}
	}

	private static native int ANBoundaryCodeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, ANBoundaryCode> lookup = NTypes.getEnumMap(ANBoundaryCode.class);
	/**
	 * Gets ANBoundaryCode by its value.
	 * @param value A value of ANBoundaryCode to get.
	 * @return ANBoundaryCode value with specified {@code value}.
	 */
	public static ANBoundaryCode get(int value) {
		// Maps by the numeric code: 3 gives POLYGON, 0 gives UNSPECIFIED.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANBoundaryCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
