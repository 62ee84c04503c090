package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NValue;
import com.pelnenor.plugins.beans.NPluginMethodDescriptor;
import com.sun.jna.Native;

/**
 * The {@code NCustomMethodDescriptor} class represents a method plug-in descriptor.
 */
public class NCustomMethodDescriptor extends NMethodDescriptor {

	static {
		// Binds this class's native methods to the core library, so the type callback and factory
		// registered below can reach them.
		Native.register(NCustomMethodDescriptor.class, NCore.NATIVE_LIBRARY);
		// The factory passes claimHandle false, so each wrapper it makes takes over the reference
		// already held on the handle.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NCustomMethodDescriptorTypeOf(rhValue);
			}
		}, NCustomMethodDescriptor.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NCustomMethodDescriptor(handle, false);
			}
		}, NPluginMethodDescriptor.class);
	}

	/**
	 * Intended for internal use only.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomMethodDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// If fromHandle throws, hValue is still set and the finally releases the reference handed
		// out by the native call.
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NCustomMethodDescriptorTypeOf(HNObjectByReference rhValue);

	protected NCustomMethodDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Returns the object that contains custom data.
	 * @return The object that contains custom data.
	 */
	public final Object getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomMethodDescriptorGetData(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// The NValue takes over the handle, so hValue is cleared to stop the outer finally from
		// releasing it again.
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				// v can be null when no data is set; the caller only ever gets the converted Java
				// object, never the NValue itself.
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	private static native int NCustomMethodDescriptorGetData(HNObject handle, HNObjectByReference rhValue);
}
