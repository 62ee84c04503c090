package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFCoreData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Core location of a friction ridge print. ANFCoreData accepts coordinates 0 to 32767.
 */
public final class ANFCore {

	public short x;
	public short y;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANFCore.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANFCoreData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFCoreTypeOf(rhValue);
			}
		}, ANFCore.class, ANFCoreData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFCoreTypeOf(rhValue));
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

	public ANFCore(short x, short y) {
		this.x = x;
		this.y = y;
	}

	private static native int ANFCoreTypeOf(HNObjectByReference rhValue);

}
