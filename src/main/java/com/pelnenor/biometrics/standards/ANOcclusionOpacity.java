/*
 * Maps opacity codes 1 to 4 to enum constants and exposes the native type descriptor. During class
 * initialization the lookup map is filled first, then JNA binds the native query and NTypeMap
 * receives a callback that wraps it.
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

public enum ANOcclusionOpacity implements NEnum {

	TOTAL(1),
	INTERFERENCE(2),
	PARTIAL_LIGHT(3),
	PARTIAL_SHADOW(4);

	/**
	 * Zero has no constant, so get(0) finds no key in lookup, and the result then depends on
	 * NTypes.getEnum.
	 */
	private static final Map<Integer, ANOcclusionOpacity> lookup = NTypes.getEnumMap(ANOcclusionOpacity.class);

	static  {
		Native.register(ANOcclusionOpacity.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANOcclusionOpacityTypeOf(rhValue);
			}
		}, ANOcclusionOpacity.class);
	}

	/**
	 * Wraps the handle with NObject.fromHandle and clears hValue afterwards, so the finally block
	 * unrefs it only when wrapping fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANOcclusionOpacityTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANOcclusionOpacity get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANOcclusionOpacity(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANOcclusionOpacityTypeOf(HNObjectByReference rhValue);

}
