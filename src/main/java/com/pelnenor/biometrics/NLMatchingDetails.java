/*
 * Java wrapper for a native matching-details object that extends NXMatchingDetails; it adds only
 * type registration and nativeTypeOf to its base class.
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

public final class NLMatchingDetails extends NXMatchingDetails {

	static {
		Native.register(NLMatchingDetails.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLMatchingDetailsTypeOf(rhValue);
			}
		}, NLMatchingDetails.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLMatchingDetails(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLMatchingDetailsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue passes the handle to the wrapper; if fromHandle throws, the finally
			// block releases it.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}


	/**
	 * Private, so instances come only from the factory registered in the static block, which wraps
	 * native handles without taking ownership.
	 */
	private NLMatchingDetails(HNObject handle, boolean hasOwnership) {
		super(handle, hasOwnership);
	}

	private static native int NLMatchingDetailsTypeOf(HNObjectByReference rhValue);
}
