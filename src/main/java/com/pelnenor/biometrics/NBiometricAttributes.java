package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Common base class of the attributes of one biometric object found in a biometric sample (a
 * finger, an iris, a face, a voice segment). The attributes are owned by the biometric they were
 * found in.
 */
public class NBiometricAttributes extends NObject {

	static {
		Native.register(NBiometricAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricAttributesTypeOf(rhValue);
			}
		}, NBiometricAttributes.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers made from the type map do not claim the handle.
				return new NBiometricAttributes(handle, false);
			}
		}, NBiometricStatus.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricAttributesTypeOf(rhValue));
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

	NBiometricAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The biometric these attributes belong to; subclasses narrow the type.
	 */
	@Override
	public NBiometric getOwner() {
		// Throws ClassCastException if the owner is not an NBiometric. A null owner is returned as
		// null.
		return (NBiometric) super.getOwner();
	}

	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricAttributesGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}

	private static native int NBiometricAttributesGetStatus(HNObject hAttributes, IntByReference rValue);

	private static native int NBiometricAttributesTypeOf(HNObjectByReference rhValue);

}
