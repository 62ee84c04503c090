package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NAttribute;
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
 * The {@code NDescriptor} class represents a base class for all plug-in descriptors.
 */
public class NDescriptor extends NObject {

	static {
		// Binds the native methods of the base descriptor class. The classes listed after the
		// factory in the registration are passed through as given.
		Native.register(NDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NDescriptorTypeOf(rhValue);
			}
		}, NDescriptor.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NDescriptor(handle, false);
			}
		}, NParameterDescriptor.class, NMemberDescriptor.class);
	}

	/**
	 * Intended for internal use only.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDescriptorTypeOf(rhValue));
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

	private static native int NDescriptorTypeOf(HNObjectByReference rhValue);

	protected NDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Returns name of the parameter, collectable member or collection index.
	 * @return The name of the parameter, collectable member or index of the collection.
	 */
	public final String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NDescriptorGetName(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		// The native string is copied into a Java String before it is freed. Freeing it first
		// would leave nothing valid to read.
		try {
			return NTypes.toString(hValue);
		} finally {
			// Runs once the native call has succeeded, so the string is freed on both the normal
			// path and the conversion-failure path.
			NTypes.free(hValue);
		}
	}

	private static native int NDescriptorGetName(HNObject handle, HNStringByReference rhValue);

	/**
	 * Returns the set of attributes applied to the parameter, collectable member or collection index.
	 * @return The set of attributes applied to the parameter, collectable member or collection index.
	 */
	public final EnumSet<NAttribute> getAttributes() {
		// Attributes arrive from native code as one int flag set, which NAttribute.getSet turns
		// back into an EnumSet.
		IntByReference rValue = new IntByReference();
		NResult.check(NDescriptorGetAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	private static native int NDescriptorGetAttributes(HNObject handle, IntByReference rValue);
}
