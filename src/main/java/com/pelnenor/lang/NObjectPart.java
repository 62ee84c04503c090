/*
 * Base wrapper for native object parts. It exposes the native type descriptor and the part's
 * reflection info, using the same handle ownership pattern as other wrappers: a handle is released
 * in finally only if wrapping failed. The static block binds the native methods and registers a
 * factory that wraps handles with claimHandle false, listing the collection and dictionary classes
 * with the registration.
 */
package com.pelnenor.lang;

public class NObjectPart extends com.pelnenor.lang.NObject {

	public static com.pelnenor.lang.NType nativeTypeOf() {
		final com.pelnenor.jna.ptr.HNObjectByReference rhValue = new com.pelnenor.jna.ptr.HNObjectByReference();
		NResult.check(NObjectPartTypeOf(rhValue));
		com.pelnenor.jna.HNObject hValue = rhValue.getValue();
		com.pelnenor.lang.NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	protected NObjectPart(com.pelnenor.jna.HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Final, so subclasses cannot override it. The returned handle is wrapped with the
	 * two-argument fromHandle, and the local is then cleared so unref skips it.
	 */
	public final com.pelnenor.lang.reflect.NObjectPartInfo getObjectPartInfo() {
		final com.pelnenor.jna.ptr.HNObjectByReference rhValue = new com.pelnenor.jna.ptr.HNObjectByReference();
		NResult.check(NObjectPartGetObjectPartInfo(getHandle(), rhValue));
		com.pelnenor.jna.HNObject hValue = rhValue.getValue();
		com.pelnenor.lang.reflect.NObjectPartInfo value;
		try {
			value = NObject.fromHandle(hValue, com.pelnenor.lang.reflect.NObjectPartInfo.class);
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static native int NObjectPartGetObjectPartInfo(com.pelnenor.jna.HNObject hObjectPart, com.pelnenor.jna.ptr.HNObjectByReference rhValue);

	private static native int NObjectPartTypeOf(com.pelnenor.jna.ptr.HNObjectByReference rhValue);

	static {
		com.sun.jna.Native.register(NObjectPart.class, com.pelnenor.lang.NCore.NATIVE_LIBRARY);
		com.pelnenor.lang.NTypeMap.add(new com.pelnenor.lang.NCore.NativeTypeOf() {

			@Override
			public int typeOf(com.pelnenor.jna.ptr.HNObjectByReference rhValue) {
				return NObjectPartTypeOf(rhValue);
			}
		}, NObjectPart.class, new com.pelnenor.lang.NObject.FromHandle() {

			@Override
			public com.pelnenor.lang.NObject fromHandle(com.pelnenor.jna.HNObject handle) {
				return new NObjectPart(handle, false);
			}
		}, com.pelnenor.util.NCollection.class, com.pelnenor.util.NDictionary.class,
				com.pelnenor.util.NArrayCollection.class);
	}

}
