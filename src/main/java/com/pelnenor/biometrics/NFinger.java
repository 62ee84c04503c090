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
 * Represents a finger friction ridge biometric.
 */
public final class NFinger extends NFrictionRidge {

	static {
		Native.register(NFinger.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type together with a factory, so handles returned from native calls
		// are wrapped as NFinger.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFingerTypeOf(rhValue);
			}

		}, NFinger.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Type-map wrappers pass claimHandle false. The public constructor passes true for
				// the handle it has just created.
				return new NFinger(handle, false);
			}

		});
	}

	private static native int NFingerCreate(HNObjectByReference rhObject);
	private static native int NFingerTypeOf(HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// If check rejects the result code, the handle is never read or returned.
		NResult.check(NFingerCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFingerTypeOf(rhValue));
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

	private NFinger(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Initializes a new, empty finger.
	 */
	public NFinger() {
		this(create(), true);
	}
}
