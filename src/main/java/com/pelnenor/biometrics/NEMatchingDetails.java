/*
 * Registers this matching-details class with the native biometrics library and with NTypeMap,
 * supplying a callback that looks up the native type and a factory that wraps native handles as
 * NEMatchingDetails objects. nativeTypeOf asks the native side for the type handle and converts it
 * to an NType.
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

public final class NEMatchingDetails extends NXMatchingDetails {

	static {
		// JNA direct mapping needs this registration to run before any native method of the class
		// is called, so it sits in the static initializer.
		Native.register(NEMatchingDetails.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEMatchingDetailsTypeOf(rhValue);
			}
		}, NEMatchingDetails.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
		        return new NEMatchingDetails(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEMatchingDetailsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
            value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			// Releases the native handle before rethrowing, so a failed conversion does not leak
			// it.
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * Private, so the only way to create an instance in this class is the factory registered in
	 * the static block.
	 */
	private NEMatchingDetails(HNObject handle, boolean claimHandle) {
		super(handle, false);
	}

	private static native int NEMatchingDetailsTypeOf(HNObjectByReference rhValue);
}
