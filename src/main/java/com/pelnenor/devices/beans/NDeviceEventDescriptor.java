/*
 * Wraps a native event descriptor type: the static block registers this class's native methods
 * with JNA and adds a type-map entry that pairs the native type query with a factory for wrapping
 * existing handles, and nativeTypeOf asks the native side for the type and returns it as an NType.
 */
package com.pelnenor.devices.beans;

import com.pelnenor.beans.NCustomEventDescriptor;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NDeviceEventDescriptor extends NCustomEventDescriptor {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// JNA binds the native method below to the core library here, so this must run before
		// nativeTypeOf or the factory can call it.
		Native.register(NDeviceEventDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceEventDescriptorTypeOf(rhValue);
			}
		}, NDeviceEventDescriptor.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Instances exist only through this factory, which passes false for claimHandle.
				return new NDeviceEventDescriptor(handle, false);
			}
		});
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native status code is checked before the out-parameter is read, so a failed query
		// never yields a handle.
		NResult.check(NDeviceEventDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			unref(hValue); // The handle has been left dangling and has to be unref'd
			throw th;
		}
		// On success the handle is left to the returned NType, and the local is cleared so the
		// unref below is not given it.
		hValue = null;
		unref(hValue);
		return value;
	}

	// ===========================================================
	// Private constructor
	// ===========================================================

	private NDeviceEventDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int NDeviceEventDescriptorTypeOf(HNObjectByReference rhValue);
}
