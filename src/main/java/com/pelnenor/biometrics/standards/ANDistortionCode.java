/*
 * Lists three distortion kinds with the codes 0x01 to 0x03 and ties the enum to its native type.
 * When the class loads, it first builds the lookup map, then binds the native query and registers
 * an adapter with NTypeMap. get maps an integer code back to a constant, and nativeTypeOf wraps
 * the native type handle as an NType.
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

public enum ANDistortionCode implements NEnum {

	BARREL(0x01),
	INFLATED(0x02),
	PINCUSHION(0x03);

	/**
	 * The map is built after the three constants exist, which Java ensures for enum constants, so
	 * get can see all of them.
	 */
	private static final Map<Integer, ANDistortionCode> lookup = NTypes.getEnumMap(ANDistortionCode.class);

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDistortionCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * This method does no range check of its own, so codes outside 0x01 to 0x03 are handled
	 * however NTypes.getEnum handles them.
	 */
	public static ANDistortionCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANDistortionCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANDistortionCodeTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(ANDistortionCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDistortionCodeTypeOf(rhValue);
			}

		}, ANDistortionCode.class);
	}

}
