package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * The {@code NMemberDescriptor} class represents descriptor of collectable properties, methods, and events.
 */
public class NMemberDescriptor extends NDescriptor {

	static {
		// Binds the native methods and registers the type. The factory wraps handles with
		// claimHandle false, so each wrapper takes over the existing reference.
		Native.register(NMemberDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NMemberDescriptorTypeOf(rhValue);
			}
		}, NMemberDescriptor.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NMemberDescriptor(handle, false);
			}
		}, NMethodDescriptor.class, NPropertyDescriptor.class, NEventDescriptor.class);
	}

	/**
	 * Intended for internal use only.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemberDescriptorTypeOf(rhValue));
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

	private static native int NMemberDescriptorTypeOf(HNObjectByReference rhValue);

	protected NMemberDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Returns the type of the parameter, collectable property, or values of the collection array.
	 * @return The type of the parameter, collectable property, or values of the collection array.
	 */
	public final NType getComponentType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemberDescriptorGetComponentType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// Unlike the type lookups above, this uses the two-argument fromHandle. hValue is still
		// cleared once the wrapper holds the handle, so the finally does not release it.
		try {
			NType value = fromHandle(hValue, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NMemberDescriptorGetComponentType(HNObject handle, HNObjectByReference rhValue);
}
