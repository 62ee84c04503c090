/*
 * Wraps a native object made by NToeCreate as an NFrictionRidge subclass through JNA. The static
 * block binds the native functions and registers a type lookup and a factory, the public
 * constructor creates a fresh native object, and nativeTypeOf fetches the native type descriptor.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

final class NToe extends NFrictionRidge {

	static {
		Native.register(NToe.class, NBiometrics.NATIVE_LIBRARY);
		// The registered factory wraps an existing handle with claimHandle false, unlike the
		// public constructor, which passes true for the handle it has just created.
		NTypeMap.add(new NCore.NativeTypeOf() {@Override public int typeOf(HNObjectByReference rhValue){return NToeTypeOf(rhValue);}},
					 NToe.class, new FromHandle() {@Override public NObject fromHandle(HNObject handle){return new NToe(handle, false);}}
					 );
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NToeCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NToeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership passes to the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NToe(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NToe() {
		this(create(), true);
	}

	private static native int NToeCreate(HNObjectByReference rhValue);

	private static native int NToeTypeOf(HNObjectByReference rhValue);

}
