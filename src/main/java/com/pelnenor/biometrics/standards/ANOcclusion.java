/*
 * Combines an occlusion opacity and an occlusion type into one value and registers the class as a
 * native structure backed by ANOcclusionData. Static setup binds the native type query, then hands
 * it to NTypeMap. nativeTypeOf() runs the same query and returns its handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANOcclusionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANOcclusion {

	public ANOcclusionOpacity opacity;
	public ANOcclusionType type;

	static  {
		Native.register(ANOcclusion.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANOcclusionTypeOf(rhValue);
			}
		}, ANOcclusion.class, ANOcclusionData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANOcclusionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Both enum fields start null here, so code reading a default instance must allow for a
	 * missing opacity or type.
	 */
	public ANOcclusion() {
		this(null, null);
	}

	public ANOcclusion(ANOcclusionOpacity opacity, ANOcclusionType type) {
		this.opacity = opacity;
		this.type = type;
	}

	private static native int ANOcclusionTypeOf(HNObjectByReference rhValue);

}
