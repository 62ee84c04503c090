package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFDeltaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Delta location of a friction ridge print. ANFDeltaData accepts coordinates 0 to 32767.
 */
public final class ANFDelta {

	public short x;
	public short y;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANFDelta.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANFDeltaData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFDeltaTypeOf(rhValue);
			}
		}, ANFDelta.class, ANFDeltaData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFDeltaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public ANFDelta(short x, short y) {
		this.x = x;
		this.y = y;
	}

	private static native int ANFDeltaTypeOf(HNObjectByReference rhValue);

}
