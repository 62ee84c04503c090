/*
 * Holds no state and has no instances. It binds its native type query to the media library when
 * the class loads, registers that query with NTypeMap, and exposes the resulting type through
 * nativeTypeOf.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NSmartCardsDataElements {

	static {
		Native.register(NSmartCardsDataElements.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NSmartCardsDataElementsTypeOf(rhValue);
			}
		}, NSmartCardsDataElements.class);
	}

	/**
	 * The native status goes to NResult.check before rhValue is read, so the handle is wrapped
	 * only after that check returns.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSmartCardsDataElementsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NSmartCardsDataElements() {
		
	}

	private static native int NSmartCardsDataElementsTypeOf(HNObjectByReference rhValue);
}
