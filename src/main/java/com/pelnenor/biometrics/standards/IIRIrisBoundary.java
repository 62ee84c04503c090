/*
 * Gives Java constants for the iris boundary codes used by the native biometrics library, and
 * resolves codes back to constants through a map keyed by value. The static block binds the native
 * type-of function and registers it with NTypeMap when the class loads. nativeTypeOf calls that
 * function and wraps the resulting handle in an NType.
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

public enum IIRIrisBoundary implements NEnum {

	UNDEFINED(0x00),

	PROCESSED(0x01);

	private static final Map<Integer, IIRIrisBoundary> lookup = NTypes.getEnumMap(IIRIrisBoundary.class);

	private int value;

	private IIRIrisBoundary(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Resolves a code through the map, so a code is found by its value, not by its position in the
	 * declaration order.
	 */
	public static IIRIrisBoundary get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(IirIrisBoundaryTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// If wrapping fails, hType keeps the handle and the finally block releases it. Once
			// wrapped, clearing it leaves the release to the NType.
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// The returned object now owns the handle
			hType = null;
			return value;
		} finally {
			NObject.unref(hType);
		}
	}

	static {
		// Binds IirIrisBoundaryTypeOf to the library named by NBiometrics. This happens during
		// class initialization, before any method here can call it.
		Native.register(IIRIrisBoundary.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return IirIrisBoundaryTypeOf(rhType);
			}
		}, IIRIrisBoundary.class);
	}

	private static native int IirIrisBoundaryTypeOf(HNObjectByReference rhType);

}
