/*
 * Registers the database connection type with the native library and the type map, listing the
 * SQLite and ODBC subclasses with it, so that native handles of these types can be wrapped as Java
 * objects. Java runs the static block before nativeTypeOf or any constructor, so the native
 * functions are bound before they are first called. nativeTypeOf asks the native side for the
 * runtime type descriptor and wraps the returned handle as an NType.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Base class for connections to a biometric database.
 *
 * @see NSQLiteBiometricConnection
 * @see NOdbcBiometricConnection
 */
public class NDatabaseBiometricConnection extends NBiometricConnection {

	// ===========================================================
	// Static initializer and constructors
	// ===========================================================

	static {
		// JNA direct mapping binds this class's private native methods to functions in the client
		// library. Without this call, the native calls below have nothing to run.
		Native.register(NDatabaseBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDatabaseBiometricConnectionTypeOf(rhValue);
			}
		}, NDatabaseBiometricConnection.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDatabaseBiometricConnection(handle, false);
			}
		}, NSQLiteBiometricConnection.class, NOdbcBiometricConnection.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NDatabaseBiometricConnectionTypeOf(rhType));
		HNObject hType = rhType.getValue();
		NType value;
		try {
			// If wrapping throws, the type handle is released before the exception is rethrown,
			// because no wrapper object took ownership of it.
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

	protected NDatabaseBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NDatabaseBiometricConnectionTypeOf(HNObjectByReference rhType);

}
