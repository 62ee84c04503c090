/*
 * Maps the surface codes to Java enum constants and exposes the native type descriptor for the
 * enum. Static initialization builds the int-to-constant lookup, binds the native type query
 * through JNA, then registers that query with NTypeMap, and get() and nativeTypeOf() rely on that
 * setup having run.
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

public enum ANLPSurface implements NEnum {

	UNSPECIFIED(0x0),
	GLASS_PHOTOGRAPHIC_MOUNT(0x1),
	HUMAN_SKIN(0x2),
	CLOTHING(0x4),
	OTHER(0x0800);

	/**
	 * Enum constants are created before this initializer runs, so the map covers all five values.
	 */
	private static final Map<Integer, ANLPSurface> lookup = NTypes.getEnumMap(ANLPSurface.class);

	static  {
		Native.register(ANLPSurface.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANLPSurfaceTypeOf(rhValue);
			}
		}, ANLPSurface.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLPSurfaceTypeOf(rhValue));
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

	/**
	 * Only exact values match: 0x5 has no key in lookup, and the outcome is then left to
	 * NTypes.getEnum.
	 */
	public static ANLPSurface get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANLPSurface(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANLPSurfaceTypeOf(HNObjectByReference rhValue);

}
