/*
 * Reports the native type descriptor for the media types, and has no instances; its static block
 * binds the native functions and registers a type-of callback for this class and the listed media
 * classes.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NMediaTypes {
	static {
		Native.register(NMediaTypes.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NMediaTypesTypeOf(rhValue);
			}
		}, NMediaTypes.class, NMediaType.class, NMediaState.class, NVideoInterlaceMode.class);
	}

	private NMediaTypes() {

	}

	private static native int NMediaTypesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
        	NType value = NObject.fromHandle(hValue, true, true, NType.class);
        	// Clearing hValue once the wrapper exists means the finally block passes unref the raw
        	// handle only on the path where fromHandle threw.
        	hValue = null;
        	return value;
        } finally {
        	NObject.unref(hValue);
        }
	}
}
