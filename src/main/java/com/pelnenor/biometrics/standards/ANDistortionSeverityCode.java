/*
 * Lists three severity levels, mild (0x01), moderate (0x02) and severe (0x03), whose codes rise
 * with severity, and ties the enum to its native type. Loading the class builds the lookup map,
 * binds the native query and registers an adapter with NTypeMap. get resolves integer codes
 * through the map, and nativeTypeOf returns the NType.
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

public enum ANDistortionSeverityCode implements NEnum {

	MILD(0x01),
	MODERATE(0x02),
	SEVERE(0x03);

	private static final Map<Integer, ANDistortionSeverityCode> lookup = NTypes.getEnumMap(ANDistortionSeverityCode.class);

	/**
	 * Gets the NType associated with this NType class.
	 *
	 * @return The NType associated with this NType class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDistortionSeverityCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// A failure here leaves behind a handle that the native side produced, so the catch
			// releases it and rethrows the same Throwable.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public static ANDistortionSeverityCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANDistortionSeverityCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANDistortionSeverityCodeTypeOf(HNObjectByReference rhValue);

	static {
		// This must run before the adapter below can be called, because the private native method
		// has no body until JNA binds it.
		Native.register(ANDistortionSeverityCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANDistortionSeverityCodeTypeOf(rhValue);
			}

		}, ANDistortionSeverityCode.class);
	}

}
