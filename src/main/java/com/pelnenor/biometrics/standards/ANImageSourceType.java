/*
 * Holds an image source type as a BDIFImageSourceType value plus a vendor string. It registers the
 * class with NTypeMap as a structure paired with ANImageSourceTypeData, which gives the native
 * type a Java counterpart. nativeTypeOf fetches the native type handle and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANImageSourceTypeData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANImageSourceType {

	static {
		Native.register(ANImageSourceType.class, NBiometrics.NATIVE_LIBRARY);
		// The anonymous adapter forwards to the private native method, so NTypeMap can query the
		// type without having access to that method.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			
			@Override
            public int typeOf(HNObjectByReference rhValue) {
	            return ANImageSourceTypeTypeOf(rhValue);
            }
		}, ANImageSourceType.class, ANImageSourceTypeData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageSourceTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public BDIFImageSourceType value;
	public String vendorValue;

	/**
	 * Defaults to UNSPECIFIED with a null vendor value.
	 */
	public ANImageSourceType() {
		this(BDIFImageSourceType.UNSPECIFIED, null);
	}

	public ANImageSourceType(BDIFImageSourceType value, String vendorValue) {
		this.value = value;
		this.vendorValue = vendorValue;
	}

	private static native int ANImageSourceTypeTypeOf(HNObjectByReference rhValue);

}
