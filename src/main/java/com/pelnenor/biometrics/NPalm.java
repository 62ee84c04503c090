/*
 * Wraps a native palm object as a Java NFrictionRidge subclass. The static block binds the native
 * functions and registers the class with NTypeMap, together with a factory that wraps existing
 * handles without claiming them. The public constructor instead creates a fresh native object
 * through NPalmCreate and claims its handle. nativeTypeOf fetches the native type handle and wraps
 * it as an NType.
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

/**
 * Represents a palm friction ridge biometric.
 */
public final class NPalm extends NFrictionRidge {

	static {
		Native.register(NPalm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPalmTypeOf(rhValue);
			}

		}, NPalm.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles supplied through the type map are wrapped with claimHandle false, unlike
				// the public constructor.
				return new NPalm(handle, false);
			}

		});
	}

	// ===========================================================
	// Natives
	// ===========================================================

	private static native int NPalmCreate(HNObjectByReference rhObject);
	private static native int NPalmTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Methods
	// ===========================================================

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The out-handle is returned only after the result check passes.
		NResult.check(NPalmCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Retrieves native type which encapsulates this type.
	 *
	 * @return Native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPalmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// On failure the handle is unreferenced before rethrowing, so the native type
			// reference is released.
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object.
		hValue = null;
		unref(hValue);
		return value;
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	private NPalm(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Initializes a new instance.
	 */
	public NPalm() {
		// create() runs before the superclass constructor, so a failing native create throws
		// before any wrapper exists; the new handle is claimed with true.
		this(create(), true);
	}
}
