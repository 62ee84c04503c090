/*
 * Describes a native constant member: its declared type and its value, each read by one native
 * call whose status goes through NResult.check. The static block binds the natives and registers a
 * handle factory with NTypeMap; getValue unwraps the native value into a plain Java object through
 * a temporary NValue that is disposed afterwards.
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

public final class NConstantInfo extends NMemberInfo {

	static {
		Native.register(NConstantInfo.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NConstantInfoTypeOf(rhValue);
			}
		}, NConstantInfo.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NConstantInfo(handle, false);
			}
		});
	}

	/**
	 * Fetches this class's native type; the raw handle is unreferenced only if wrapping throws,
	 * otherwise the local is nulled first.
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NConstantInfoTypeOf(rhValue));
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

	private NConstantInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Same release-on-failure handling as nativeTypeOf, using this object's handle.
	 */
	public NType getConstantType() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NConstantInfoGetConstantType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * hValue is nulled once v wraps it, so the outer finally releases the raw handle only when
	 * wrapping fails; v is disposed after toObject copies the value out.
	 */
	public Object getValue() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NConstantInfoGetValue(getHandle(), rhValue));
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

	private static native int NConstantInfoTypeOf(HNObjectByReference rhValue);

	private static native int NConstantInfoGetConstantType(HNObject hHandle, HNObjectByReference rhValue);

	private static native int NConstantInfoGetValue(HNObject hHandle, HNObjectByReference rhValue);
}
