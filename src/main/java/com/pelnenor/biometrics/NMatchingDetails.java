package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Details of matching two subjects, as returned with a matching result. Instances come from
 * native handles only.
 */
public final class NMatchingDetails extends NObject {

	static {
		Native.register(NMatchingDetails.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMatchingDetailsTypeOf(rhValue);
			}
		}, NMatchingDetails.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers made from the type map do not claim the handle.
				return new NMatchingDetails(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingDetailsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			unref(hValue);
		}
	}

	private NMatchingDetails(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NMatchingDetailsTypeOf(HNObjectByReference rhValue);

}
