/*
 * Base wrapper for native member descriptions, giving the declaring type, name and attribute flags
 * shared by concrete member kinds such as events and methods. Its static block binds the native
 * functions and registers a factory that builds a plain NMemberInfo from a handle, listing the
 * member subclasses alongside it. Each getter checks the native status before reading the out
 * value.
 */
package com.pelnenor.lang.reflect;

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

public class NMemberInfo extends NObject {

	static {
		Native.register(NMemberInfo.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMemberInfoTypeOf(rhValue);
			}
		}, NMemberInfo.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NMemberInfo(handle, false);
			}
		}, NEnumConstantInfo.class, NConstantInfo.class, NMethodInfo.class, NPropertyInfo.class, NEventInfo.class, NObjectPartInfo.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemberInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NMemberInfoTypeOf(HNObjectByReference rhValue);

	/**
	 * Protected so subclasses pass their handle and ownership flag through unchanged.
	 */
	protected NMemberInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NMemberInfoGetDeclaringType(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Unlike nativeTypeOf, this wraps with the two-argument fromHandle; the handle is released
	 * here only if wrapping fails.
	 */
	public final NType getDeclaringType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemberInfoGetDeclaringType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NMemberInfoGetName(HNObject handle, HNStringByReference rhValue);

	/**
	 * The native string is converted to a Java String and then freed in finally, so it is released
	 * even if conversion throws.
	 */
	public final String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMemberInfoGetName(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	private static native int NMemberInfoGetAttributes(HNObject handle, IntByReference rValue);

	/**
	 * The native side reports attributes as an int that NAttribute.getSet maps to an EnumSet.
	 */
	public final EnumSet<NAttribute> getAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMemberInfoGetAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}
}
