/*
 * Binds the lighting artifact codes 1 to 3 to enum constants and gives access to the native type
 * descriptor. Class initialization fills the lookup map, registers the native methods with JNA and
 * hands NTypeMap a callback to the native type query, in that order.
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

public enum ANLightingArtifact implements NEnum {

	FACE_SHADOWS(1),
	HOT_SPOTS(2),
	REFLECTIONS_FROM_EYE_GLASSES(3);

	private static final Map<Integer, ANLightingArtifact> lookup = NTypes.getEnumMap(ANLightingArtifact.class);

	static  {
		Native.register(ANLightingArtifact.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANLightingArtifactTypeOf(rhValue);
			}
		}, ANLightingArtifact.class);
	}

	/**
	 * Asks the native library for the type handle, checks the result code, then wraps the handle
	 * as an NType. If wrapping throws, hValue is still set and the finally block releases it.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLightingArtifactTypeOf(rhValue));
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

	public static ANLightingArtifact get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANLightingArtifact(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANLightingArtifactTypeOf(HNObjectByReference rhValue);

}
