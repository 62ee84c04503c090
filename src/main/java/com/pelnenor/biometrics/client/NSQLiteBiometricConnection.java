/*
 * Wraps a native SQLite-backed biometric connection, created either without a file or bound to a
 * database file path. Both public constructors build the native object in a static create method
 * and pass the new handle up with claimHandle true, whereas the type-map factory wraps existing
 * handles with false. The file path crosses the boundary as native string handles. Java strings
 * are wrapped in an NStringWrapper for each call and disposed afterwards, and the string returned
 * by the native getter is converted to a Java string and then freed.
 */
package com.pelnenor.biometrics.client;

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
import com.sun.jna.Native;

/**
 * Connection to a SQLite database.
 */
public final class NSQLiteBiometricConnection extends NDatabaseBiometricConnection {

	// ===========================================================
	// Static initializer and constructors
	// ===========================================================

	static {
		Native.register(NSQLiteBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSQLiteBiometricConnectionTypeOf(rhValue);
			}
		}, NSQLiteBiometricConnection.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSQLiteBiometricConnection(handle, false);
			}
		});
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSQLiteBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * The wrapper is disposed in finally, so its native string handle is released whether creation
	 * succeeds or throws.
	 */
	private static HNObject create(String sFileName) {
		NStringWrapper sn = new NStringWrapper(sFileName);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NSQLiteBiometricConnectionCreateWithFileNameN(sn.getHandle(), rhValue));
			return rhValue.getValue();
		} finally {
			sn.dispose();
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NSQLiteBiometricConnectionTypeOf(rhType));
		HNObject hType = rhType.getValue();
		NType value;
		try {
			// If wrapping fails, the type handle is released before rethrowing, because no wrapper
			// took it over.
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

	private NSQLiteBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs {@code NSQLiteBiometricConnection}.
	 */
	public NSQLiteBiometricConnection() {
		// The native object is created with no file name passed from Java, and a path can be given
		// later through setFileName.
		this(create(), true);
	}

	/**
	 * Constructs {@code NSQLiteBiometricConnection}.
	 * @param sFileName A path to a SQLite database file.
	 */
	public NSQLiteBiometricConnection(String sFileName) {
		// The path goes straight to the native create function, so the file is set at construction
		// instead of through a later setFileName call.
		this(create(sFileName), true);
	}

	// ===========================================================
	// Public methods
	// ===========================================================
	/**
	 * Gets a path to SQLite database file.
	 * @return A path to SQLite database file.
	 */
	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSQLiteBiometricConnectionGetFileName(getHandle(), rhValue));
		try {
			// The conversion sits inside try, so the native string handle is freed in finally even
			// if the conversion throws, and the caller receives the Java string.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Sets a path to SQLite database file.
	 * @param sValue A path to SQLite database file.
	 */
	public void setFileName(String sValue) {
		// This follows the same wrap, call and dispose pattern as create(String): the wrapper is
		// disposed even when the native setter fails.
		NStringWrapper hValue = new NStringWrapper(sValue);
		try {
			NResult.check(NSQLiteBiometricConnectionSetFileNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native int NSQLiteBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionCreateWithFileNameN(HNString hFileName, HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionGetFileName(HNObject hConnection, HNStringByReference rhValue);

	private static native int NSQLiteBiometricConnectionSetFileNameN(HNObject hConnection, HNString hValue);

	private static native int NSQLiteBiometricConnectionTypeOf(HNObjectByReference rhType);

}
