/*
 * Enumerates capture device technologies as constants whose explicit numbers run without gaps from
 * 0 for UNDEFINED to 20 for GLASS_FIBER. Loading the enum binds its native method and registers it
 * with NTypeMap. nativeTypeOf fetches the native type handle, wrapped so that the returned NType
 * owns it. get turns an integer back into a constant through a map built once.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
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

public enum BDIFFPCaptureDeviceTechnology implements NEnum {

	/**
	 * Every number here currently equals the constant's ordinal, for example 7 for
	 * MONOCHROMATIC_IR_OPTICAL_TIR. getValue and the lookup map use the explicit number, so adding
	 * or reordering constants must keep each number unchanged.
	 */
	UNDEFINED(0),
	WHITE_LIGHT_OPTICAL_TIR(1),
	WHITE_LIGHT_OPTICAL_DIRECT_VIEW_ON_PLATEN(2),
	WHITE_LIGHT_OPTICAL_TOUCHLESS(3),
	MONOCHROMATIC_VISIBLE_OPTICAL_TIR(4),
	MONOCHROMATIC_VISIBLE_OPTICAL_DIRECTVIEWONPLATEN(5),
	MONOCHROMATIC_VISIBLE_OPTICAL_TOUCHLESS(6),
	MONOCHROMATIC_IR_OPTICAL_TIR(7),
	MONOCHROMATIC_IR_OPTICAL_DIRECTVIEWONPLATEN(8),
	MONOCHROMATIC_IR_OPTICAL_TOUCHLESS(9),
	MULTISPECTRAL_OPTICAL_TIR(10),
	MULTISPECTRAL_OPTICAL_DIRECT_VIEW_ON_PLATEN(11),
	MULTISPECTRAL_OPTICAL_TOUCHLESS(12),
	ELECTRO_LUMINESCENT(13),
	SEMICONDUCTOR_CAPACITIVE(14),
	SEMICONDUCTOR_RF(15),
	SEMICONDUCTOR_THERMAL(16),
	PRESSURE_SENSITIVE(17),
	ULTRASOUND(18),
	MECHANICAL(19),
	GLASS_FIBER(20),
	/**
	 * This lone semicolon ends the constant list after the trailing comma, which Java accepts, so
	 * the static members can follow.
	 */
	;

	static {
		Native.register(BDIFFPCaptureDeviceTechnology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPCaptureDeviceTechnologyTypeOf(rhValue);
			}
		}, BDIFFPCaptureDeviceTechnology.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPCaptureDeviceTechnologyTypeOf(h));
		HNObject ptr = h.getValue();
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	private native static int BdifFPCaptureDeviceTechnologyTypeOf(HNObjectByReference rhValue);

	/**
	 * The map is built after the constants and the registration block, because Java runs static
	 * initializers in textual order.
	 */
	private static final Map<Integer, BDIFFPCaptureDeviceTechnology> lookup = NTypes.getEnumMap(BDIFFPCaptureDeviceTechnology.class);
	public static BDIFFPCaptureDeviceTechnology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPCaptureDeviceTechnology(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
