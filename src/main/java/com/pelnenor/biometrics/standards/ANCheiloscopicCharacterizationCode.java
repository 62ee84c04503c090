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
 * Enumeration that contains the lip pattern characterization.
 */
public enum ANCheiloscopicCharacterizationCode implements NEnum {

	/**
	 * An unspecified characterization.
	 */
	UNSPECIFIED(0x0000),
	/**
	 * A type I lip print that displays a single straight groove that runs the entire length of the labial tissue.
	 */
	LEFT_VERTICAL_GROOVE(0x0001),
	/**
	 * A type II lip print that displays a single groove that begins at the edge of the labial tissue and travels horizontally, terminating at the midpoint of the labial tissue. This may also be referred to as a half-length vertical groove.
	 */
	LEFT_PARTIAL_LENGTH_VERTICAL_GROOVE(0x0002),
	/**
	 * A type III lip print that displays a single groove that runs the entire length of the labial tissue yet branches at the mucous membrane line and forms two or more diverging lines.
	 */
	LEFT_BRANCHED_GROOVE(0x0004),
	/**
	 * A type IV lip print that displays a single groove intersecting at a point with a second groove, which continues on to run the entire length of the labial tissue.
	 */
	LEFT_INTERSECTED_GROOVE(0x0008),
	/**
	 * A type V lip print that displays a series of grooves producing a net pattern.
	 */
	LEFT_RETICULAR_GROOVE(0x0010),
	/**
	 * A lip print with patterns that are different than those described for Type I through Type V.
	 */
	LEFT_OTHER_PATTERN(0x0020),
	/**
	 * A center lip indicator that classifies and assesses the aesthetics of the vermillion border with more detail.
	 */
	CENTER_LIP_INDICATOR(0x0100),
	/**
	 * A type I lip print that displays a single straight groove that runs the entire length of the labial tissue.
	 */
	RIGHT_VERTICAL_GROOVE(0x1000),
	/**
	 * A type II lip print that displays a single groove that begins at the edge of the labial tissue and travels horizontally, terminating at the midpoint of the labial tissue. This may also be referred to as a half-length vertical groove.
	 */
	RIGHT_PARTIAL_LENGTH_VERTICAL_GROOVE(0x2000),
	/**
	 * A type III lip print that displays a single groove that runs the entire length of the labial tissue yet branches at the mucous membrane line and forms two or more diverging lines.
	 */
	RIGHT_BRANCHED_GROOVE(0x4000),
	/**
	 * A type IV lip print that displays a single groove intersecting at a point with a second groove, which continues on to run the entire length of the labial tissue.
	 */
	RIGHT_INTERSECTED_GROOVE(0x8000),
	/**
	 * A type V lip print that displays a series of grooves  producing a net pattern.
	 */
	RIGHT_RETICULAR_GROOVE(0x10000),
	/**
	 * A lip print with patterns that are different from those described for Type I through Type V.
	 */
	RIGHT_OTHER_PATTERN(0x20000);

	static {
		// Binding happens during class initialization, before get, nativeTypeOf or any constant
		// can be used.
		Native.register(ANCheiloscopicCharacterizationCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANCheiloscopicCharacterizationCodeTypeOf(rhValue);
			}
		}, ANCheiloscopicCharacterizationCode.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANCheiloscopicCharacterizationCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Only a failed fromHandle leaves a handle to release here. After success hValue is
			// null and the NType owns it.
			NObject.unref(hValue);
		}
	}

	private static native int ANCheiloscopicCharacterizationCodeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, ANCheiloscopicCharacterizationCode> lookup = NTypes.getEnumMap(ANCheiloscopicCharacterizationCode.class);
	/**
	 * Gets ANCheiloscopicCharacterizationCode by its value.
	 * @param value A value of ANCheiloscopicCharacterizationCode to get.
	 * @return ANCheiloscopicCharacterizationCode value with specified {@code value}.
	 */
	public static ANCheiloscopicCharacterizationCode get(int value) {
		// Each constant is a single bit. Left patterns use 0x0001 to 0x0020 and the center
		// indicator 0x0100. Each right pattern is its left counterpart shifted left by 12: 0x0001
		// << 12 = 0x1000, 0x0020 << 12 = 0x20000. A combined mask such as 0x4001, which is
		// LEFT_VERTICAL_GROOVE plus RIGHT_BRANCHED_GROOVE, is not the value of any single
		// constant.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANCheiloscopicCharacterizationCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
