/*
 * Enumerates three interpolation modes, each carrying the integer code passed to native calls, and
 * maps codes back to constants through a table built once at class load. Loading the enum also
 * binds its native type-of function and registers it with NTypeMap. nativeTypeOf fetches and wraps
 * the type handle as NGeometry's methods do.
 */
package com.pelnenor.geometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum NInterpolationMode implements NEnum {

	BILINEAR(3), BICUBIC(4), NEAREST_NEIGHBOR(5);

	private static final Map<Integer, NInterpolationMode> lookup;

	static {
		Native.register(NInterpolationMode.class, NMedia.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NInterpolationModeTypeOf(rhValue);
			}
		}, NInterpolationMode.class);
		// Built in the static block, which runs after all three constants exist, so
		// NTypes.getEnumMap can see each of them.
		lookup = NTypes.getEnumMap(NInterpolationMode.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NInterpolationModeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// the handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private int value;

	private NInterpolationMode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NInterpolationMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NInterpolationModeTypeOf(HNObjectByReference rhValue);
}
