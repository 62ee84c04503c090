/*
 * Wraps a native plugin method descriptor type so the shared type map can recognize it and build
 * Java wrappers for its handles. Loading the class binds the native type query and registers it
 * together with a factory. nativeTypeOf asks the native side for the same type object on demand.
 */
package com.pelnenor.plugins.beans;

import com.pelnenor.beans.NCustomMethodDescriptor;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NPluginMethodDescriptor extends NCustomMethodDescriptor {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// JNA direct mapping binds this class's native method to the core library, so it must run
		// before the type-of callback below can be invoked.
		Native.register(NPluginMethodDescriptor.class, NCore.NATIVE_LIBRARY);
		// The registered factory is the only path that constructs instances, since the constructor
		// is private; it always passes false as needRef.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginMethodDescriptor.NPluginMethodDescriptorTypeOf(rhValue);
			}
		}, NPluginMethodDescriptor.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginMethodDescriptor(handle, false);
			}
		});
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// NResult.check turns a failing status code into an exception before the out-parameter is
		// read.
		NResult.check(NPluginMethodDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once the NType owns the handle means the finally passes the handle
			// to unref only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int NPluginMethodDescriptorTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Constructors
	// ===========================================================

	private NPluginMethodDescriptor(HNObject handle, boolean needRef) {
		super(handle, needRef);
	}
}
