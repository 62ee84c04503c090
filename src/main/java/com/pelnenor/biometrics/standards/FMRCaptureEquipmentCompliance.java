/*
 * Represents the capture equipment compliance flags 0x80 and 0x01 as enum constants and ties the
 * enum to its native type descriptor. The static block binds the native method and gives NTypeMap
 * a callback to it. get decodes a single int and getSet decodes a combined flag int, both through
 * a lookup map obtained for this enum class.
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Enumeration of possible image capture equipment compliance in FMR standard.
 */
public enum FMRCaptureEquipmentCompliance implements NEnum {

	/**
	 * Indicates that compliance is relative to FBI image quality specification.
	 */
	FBI(0x80),

	/**
	 * Indicates that compliance is relative to ISO standard.
	 */
	ISO(0x01);

	static {
		Native.register(FMRCaptureEquipmentCompliance.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return FmrCaptureEquipmentComplianceTypeOf(rhValue);
			}
		}, FMRCaptureEquipmentCompliance.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmrCaptureEquipmentComplianceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If this call throws, the still-held handle is released in finally. On success hValue
			// is cleared, so ownership stays with the returned NType.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, FMRCaptureEquipmentCompliance> lookup = NTypes.getEnumMap(FMRCaptureEquipmentCompliance.class);

	private int value;

	private FMRCaptureEquipmentCompliance(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FMRCaptureEquipmentCompliance get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<FMRCaptureEquipmentCompliance> getSet(int value) {
		// A combined value such as 0x81 is 0x80 | 0x01, so it carries the bits of both FBI and
		// ISO.
		return NTypes.getEnumSet(value, lookup, FMRCaptureEquipmentCompliance.class);
	}

	private static native int FmrCaptureEquipmentComplianceTypeOf(HNObjectByReference rhValue);
}
