/*
 * Holds a red, green, blue triple in public mutable int fields and formats it through the native
 * library. toString fills an NRGBData structure from the fields, passes it to NRgbToStringN with
 * an optional format, and copies the returned native string into a Java String. The static
 * initializer binds the natives and registers NRGB with NTypeMap as a structure paired with
 * NRGBData.
 */
package com.pelnenor.images;

import com.pelnenor.images.jna.NRGBData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NRGB {

	public int red;
	public int green;
	public int blue;

	static {
		Native.register(NRGB.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRgbTypeOf(rhValue);
			}
		}, NRGB.class, NRGBData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRgbTypeOf(rhValue));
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

	/**
	 * All three channels start at 0.
	 */
	public NRGB() {
		this(0, 0, 0);
	}

	public NRGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	@Override
	public final String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			// The NRGBData is filled from this object by setObject and disposed in its finally
			// block whether or not the native call succeeds, and the native string is freed only
			// after NTypes.toString has copied it.
			NRGBData value = new NRGBData();
			try {
				value.setObject(this);
				HNStringByReference rhString = new HNStringByReference();
				NResult.check(NRgbToStringN(value, f.getHandle(), rhString));
				try {
					return NTypes.toString(rhString.getValue());
				} finally {
					NTypes.free(rhString.getValue());
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}

	private static native int NRgbTypeOf(HNObjectByReference rhValue);

	private static native int NRgbToStringN(NRGBData pRgb, HNString format, HNStringByReference rhString);

}
