/*
 * Describes one native enumeration constant and reads its value, converting the native NValue into
 * a plain Java object. The static block binds the two natives and registers a handle factory in
 * NTypeMap, which is how instances are created since the constructor is private.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NValue;
import com.sun.jna.Native;

public final class NEnumConstantInfo extends NMemberInfo {

	static {
		Native.register(NEnumConstantInfo.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NEnumConstantInfoTypeOf(rhValue);
			}
		}, NEnumConstantInfo.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NEnumConstantInfo(handle, false);
			}
		});
	}

	/**
	 * Returns the native type for this class, unreferencing the raw handle if wrapping it into an
	 * NType throws.
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEnumConstantInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			unref(hValue);
			throw e;
		}
		hValue = null;
		unref(hValue);
		return value;
	}

	private NEnumConstantInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The temporary NValue is disposed once converted; the outer finally releases the raw handle
	 * only if fromHandle failed, since hValue is nulled right after.
	 */
	public Object getValue() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEnumConstantInfoGetValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	private static native int NEnumConstantInfoTypeOf(HNObjectByReference rhValue);

	private static native int NEnumConstantInfoGetValue(HNObject hHandle, HNObjectByReference rhValue);
}
