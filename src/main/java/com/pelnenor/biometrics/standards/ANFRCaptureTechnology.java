/*
 * Maps capture-technology codes to enum constants and back, and links the enum to its native type.
 * Each constant keeps its code in value, which getValue returns. get looks a code up in lookup,
 * which the static block builds from all constants through NTypes.getEnumMap; this works because
 * enum constants are created before that block runs. The same block binds the native method and
 * registers the enum with NTypeMap, and nativeTypeOf wraps the native type handle as an NType.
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

public enum ANFRCaptureTechnology implements NEnum {

	UNKNOWN(0x00),
    OTHER(0x01),
    SCANNER_INK_ON_PAPER(0x02),
    OPTICAL_TIR_BRIGHT_FIELD(0x03),
    OPTICAL_TIR_DARK_FIELD(0x04),
    OPTICAL_DIRECT_IMAGING_NATIVE(0x05),
    OPTICAL_DIRECT_IMAGING_LOW_FREQUENCY(0x06),
    IMAGING_3D_HIGH_FREQUENCY(0x07),
    /**
     * The codes skip 0x08 here and jump from 0x16 to 0xFF, so lookup holds no entry for 0x08 or
     * for 0x17 through 0xFE.
     */
    CAPACITIVE(0x09),
    CAPACITIVE_RF(0x0A),
    OPTICAL_DIRECT_IMAGING_ELECTRO_LUMINESCENT(0x0B),
    REFLECTED_ULTRASONIC_IMAGE(0x0C),
    ULTRASONIC_IMPEDIOGRAPHY(0x0D),
    THERMAL_IMAGING(0x0E),
    DIRECT_PRESSURE_SENSITIVE(0x0F),
    INDIRECT_PRESSURE(0x10),
    LIVE_TAPE(0x11),
    LATENT_IMPRESSION(0x12),
    LATENT_PHOTO(0x13),
    LATENT_MOLDED_IMPRESSION(0x14),
    LATENT_TRACING(0x15),
    LATENT_LIFT(0x16),
    UNSPECIFIED(0xFF);

	private static final Map<Integer, ANFRCaptureTechnology> lookup;

	static {
		lookup = NTypes.getEnumMap(ANFRCaptureTechnology.class);
		Native.register(ANFRCaptureTechnology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFRCaptureTechnologyTypeOf(rhValue);
			}
		}, ANFRCaptureTechnology.class);
	}

	private int value;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFRCaptureTechnologyTypeOf(rhValue));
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
	 * For example, get(0x0A), that is 10, finds CAPACITIVE_RF in lookup. What happens to a code
	 * with no constant is left to NTypes.getEnum.
	 */
	public static ANFRCaptureTechnology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANFRCaptureTechnology(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANFRCaptureTechnologyTypeOf(HNObjectByReference rhValue);

}
