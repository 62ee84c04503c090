/*
 * Base wrapper for connections to remote nodes. It is registered in the type map together with the
 * cluster connection subclass, so handles of either type can be wrapped. Besides construction, it
 * exposes the set of biometric operations stored on the connection. That set travels to and from
 * the native object as one int and is converted to and from an EnumSet of NBiometricOperation on
 * the Java side.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

/**
 * Base class of biometric connection to remote computers.
 *
 * <p>This class contains common methods which are shared by all classes which represents connections
 * to some remote device or location.</p>
 */
public class NRemoteBiometricConnection extends NBiometricConnection {

	// ===========================================================
	// Static initializer and constructors
	// ===========================================================

	static {
		Native.register(NRemoteBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRemoteBiometricConnectionTypeOf(rhValue);
			}
		}, NRemoteBiometricConnection.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NRemoteBiometricConnection(handle, false);
			}
		}, NClusterBiometricConnection.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NRemoteBiometricConnectionTypeOf(rhType));
		HNObject hType = rhType.getValue();
		NType value;
		try {
			// A failed wrap releases the type handle before rethrowing, because no object took
			// ownership of it.
			value = fromHandle(hType, true, true, NType.class);
		} catch (Throwable e) {
			unref(hType);
			throw e;
		}
		// The handle is now owned by the returned object
		hType = null;
		unref(hType);
		return value;
	}

	/**
	 * The constructor is protected, and the class shows no public one, so instances come from
	 * subclasses or from the type-map factory wrapping an existing handle.
	 */
	protected NRemoteBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Public methods
	// ===========================================================
	public final EnumSet<NBiometricOperation> getOperations() {
		// The native getter fills nValue, and only after the status check is that int decoded into
		// an EnumSet by NBiometricOperation.getSet.
		IntByReference nValue = new IntByReference();
		NResult.check(NRemoteBiometricConnectionGetOperations(getHandle(), nValue));
		return NBiometricOperation.getSet(nValue.getValue());
	}

	public final void setOperations(EnumSet<NBiometricOperation> value) {
		// A null set is rejected in Java before any native call is made. An empty set passes this
		// check and is converted like any other.
		if (value == null) throw new NullPointerException();
		// NTypes.getValue folds the EnumSet into the single int the native setter takes, the
		// opposite direction of getSet in getOperations.
		NResult.check(NRemoteBiometricConnectionSetOperations(getHandle(), NTypes.getValue(value)));
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NRemoteBiometricConnectionTypeOf(HNObjectByReference rhType);

	private static native int NRemoteBiometricConnectionGetOperations(HNObject hConnection, IntByReference nValue);

	private static native int NRemoteBiometricConnectionSetOperations(HNObject hConnection, int nValue);

}
