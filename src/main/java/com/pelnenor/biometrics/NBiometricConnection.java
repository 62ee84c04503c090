/*
 * Wraps a native connection object that belongs to a biometric engine, building on
 * NExpandableObject. The static block binds three natives through JNA. It also registers the class
 * with NTypeMap, adding a factory that wraps handles with claimHandle false, plus
 * NBiometricEngine. The name is the only property, and it travels as a native string handle.
 * getName frees that string after converting it, and setName wraps the Java string and disposes
 * the wrapper after the call.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NExpandableObject;
import com.sun.jna.Native;

public class NBiometricConnection extends NExpandableObject {

	/**
	 * Gets native NDT type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBiometricConnectionTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// Once the NType owns the handle, hValue is cleared so the finally does not release it
			// a second time.
			value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	private static final native int NBiometricConnectionGetName(HNObject handle, HNStringByReference rhValue);
	private static final native int NBiometricConnectionSetNameN(HNObject handle, HNString value);
	private static final native int NBiometricConnectionTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NBiometricConnection.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricConnectionTypeOf(rhValue);
			}
		}, NBiometricConnection.class,
		new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricConnection(handle, false);
			}
		},
		NBiometricEngine.class);
	}

	/**
	 * Being protected lets subclasses and the registered factory build wrappers, but not outside
	 * callers.
	 */
	protected NBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	@Override
	public final NBiometricEngine getOwner() {
		// The cast throws ClassCastException if the owner is not an NBiometricEngine.
		return (NBiometricEngine)super.getOwner();
	}

	public final String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		int result = NBiometricConnectionGetName(getHandle(), rhValue);
		NResult.check(result);
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// Freed in finally, so the native name string is released even if conversion throws.
			NTypes.free(rhValue.getValue());
		}
	}

	public final void setName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			int result = NBiometricConnectionSetNameN(getHandle(), hValue.getHandle());
			NResult.check(result);
		} finally {
			// The wrapper is disposed whether or not the native setter reports an error.
			hValue.dispose();
		}
	}

}
