/*
 * Maps occlusion type codes to enum constants, 1 through 5 plus OTHER at 255, and exposes the
 * native type descriptor. Static initialization fills lookup, binds the native query with JNA and
 * registers it with NTypeMap.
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

public enum ANOcclusionType implements NEnum {

	LASHES(1),
	HEAD_COVERING(2),
	SPECULAR(3),
	SHADOW(4),
	REFLECTION(5),
	/**
	 * Codes 6 to 254 have no constant, so get() finds no key for them in lookup.
	 */
	OTHER(255);

	private static final Map<Integer, ANOcclusionType> lookup = NTypes.getEnumMap(ANOcclusionType.class);

	static  {
		Native.register(ANOcclusionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANOcclusionTypeTypeOf(rhValue);
			}
		}, ANOcclusionType.class);
	}

	/**
	 * The native call fills rhValue, and NResult.check examines its result code before the handle
	 * is read and wrapped as an NType. The finally block releases the handle only if wrapping
	 * throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANOcclusionTypeTypeOf(rhValue));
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

	public static ANOcclusionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANOcclusionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANOcclusionTypeTypeOf(HNObjectByReference rhValue);

}
