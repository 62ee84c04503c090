/*
 * Maps the int status codes returned by camera calls such as focus and captureStill to enum
 * constants, each constant holding its native value. get looks a code up in a map that
 * NTypes.getEnumMap builds once, and the static block binds the native type query and registers
 * the enum with NTypeMap.
 */
package com.pelnenor.devices;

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

public enum NCameraStatus implements NEnum {

	NONE(0),
	OK(1),
	AUTO_FOCUS_FAILURE(2),
	LENS_CLOSED(3),
	MIRROR_UP(4),
	SENSOR_CLEANING(5),
	SILENT_OPERATION(6),
	STROBO_CHARGE(7),
	NO_LENS(8);

	/**
	 * Keyed by each constant's value, so get(3) returns LENS_CLOSED.
	 */
	private static final Map<Integer, NCameraStatus> lookup = NTypes.getEnumMap(NCameraStatus.class);
	private int value;

	/**
	 * Returns the native type descriptor, releasing the handle if wrapping it throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	public static NCameraStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NCameraStatusTypeOf(HNObjectByReference rhValue);

	private NCameraStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		Native.register(NCameraStatus.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCameraStatusTypeOf(rhValue);
			}

		}, NCameraStatus.class);
	}

}
