/*
 * Maps the native interlace-mode codes 0, 1 and 2 to enum constants and back. get turns a native
 * int into a constant through a map built once, getValue returns the code, and isValid leaves the
 * check to the native library.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NVideoInterlaceMode implements NEnum {
	UNKNOWN(0),
	INTERLACED(1),
	PROGRESSIVE(2);

	static {
		Native.register(NVideoInterlaceMode.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NVideoInterlaceModeTypeOf(rhValue);
			}
		}, NVideoInterlaceMode.class);
	}

	private static native int NVideoInterlaceModeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoInterlaceModeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
        	NType value = NObject.fromHandle(hValue, true, true, NType.class);
        	hValue = null;
        	return value;
        } finally {
        	NObject.unref(hValue);
        }
	}

	/**
	 * Built once at class initialization by NTypes.getEnumMap and shared by every get call.
	 */
	private static final Map<Integer, NVideoInterlaceMode> lookup = NTypes.getEnumMap(NVideoInterlaceMode.class);

	public static NVideoInterlaceMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	/**
	 * Each constant stores the native code written in its declaration, which getValue returns and
	 * native setters receive.
	 */
	private NVideoInterlaceMode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native boolean NVideoInterlaceModeIsValid(int value);

	public boolean isValid() {
		// The answer comes from the native library, not from the Java constants.
		return NVideoInterlaceModeIsValid(value);
	}
}
