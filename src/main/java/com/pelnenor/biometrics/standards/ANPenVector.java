/*
 * Carries one pen sample as an x, y position and a pressure, and ties this class to its native
 * type and JNA structure class through the type map. nativeTypeOf wraps the native type handle in
 * an NType and releases the handle itself only when wrapping fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPenVectorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANPenVector {

	static {
		Native.register(ANPenVector.class, NBiometrics.NATIVE_LIBRARY);
		// The callback lets the type map ask for the native type lazily through the registered
		// native method.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANPenVectorTypeOf(rhValue);
			}
		}, ANPenVector.class, ANPenVectorData.class);
	}

	private static native int ANPenVectorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(ANPenVectorTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType value = NObject.fromHandle(hType, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hType = null;
			return value;
		} finally {
			// Releases the handle only on failure, since success set hType to null.
			NObject.unref(hType);
		}
	}

	public int x;
	public int y;
	public short pressure;

	public ANPenVector() {
		// The cast is needed because 0 is an int literal and this constructor takes a short.
		this(0, 0, (short) 0);
	}

	public ANPenVector(int x, int y, short pressure) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

}
