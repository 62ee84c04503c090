/*
 * Lists acquisition source kinds, each carrying an explicit integer code that getValue exposes to
 * native code. A code-to-constant map built by NTypes.getEnumMap backs get(int). The static block
 * binds the native type function and registers the enum with NTypeMap. nativeTypeOf fetches the
 * native type handle and wraps it as an NType.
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

public enum ANAcquisitionSourceType implements NEnum {

	/**
	 * Codes run 0 to 31 in declaration order. Because they are explicit, reordering constants
	 * changes no code, but a new constant needs an unused number, since the lookup map holds only
	 * one constant per key.
	 */
	UNSPECIFIED(0), STATIC_DIGITAL_IMAGE_FROM_UNKNOWN_SOURCE(1), STATIC_DIGITAL_IMAGE_FROM_DIGITAL_CAMERA(2), STATIC_DIGITAL_IMAGE_FROM_SCANNER(3), SINGLE_VIDEO_FRAME_FROM_UNKNOWN_SOURCE(4), SINGLE_VIDEO_FRAME_FROM_ANALOG_CAMERA(5), SINGLE_VIDEO_FRAME_FROM_DIGITAL_CAMERA(
			6), VIDEO_SEQUENCE_FROM_UNKNOWN_SOURCE(7), VIDEO_SEQUENCE_FROM_ANALOG_CAMERA_IN_ANALOG_FORMAT(8), VIDEO_SEQUENCE_FROM_ANALOG_SOURCE_IN_DIGITAL_FORMAT(9), VIDEO_SEQUENCE_FROM_DIGITAL_CAMERA(
			10), COMPUTER_SCREEN_IMAGE_CAPTURE(11), ANALOG_AUDIO_RECORDING_DEVICE_IN_ANALOG_FORM(12), ANALOG_AUDIO_RECORDING_DEVICE_IN_DIGITAL_FORM(13), DIGITAL_AUDIO_RECORDING_DEVICE(
			14), LANDLINE_TELEPHONE_BOTH_SENDER_AND_RECEIVER(15), MOBILE_TELEPHONE_BOTH_SENDER_AND_RECEIVER(16), SATELLITE_TELEPHONE_BOTH_SENDER_AND_RECEIVER(
			17), TELEPHONE_UNKNOWN_OR_MIXED_SOURCE(18), TELEVISION_NSTC(19), TELEVISION_PAL(20), TELEVISION_OTHER(21), VOIP(22), RADIO_TRANSMISSION_SHORT_WAVE(
			23), RADIO_TRANSMISSION_AMATEUR_RADIO(24), RADIO_TRANSMISSION_FM(25), RADIO_TRANSMISSION_LONG_WAVE(26), RADIO_TRANSMISSION_AM(27), RADIO_TRANSMISSION_AIRCRAFT_FREQUENCIES(
			28), RADIO_TRANSMISSION_SHIP_AND_COASTAL_STATION_FREQUENCIES(29), VENDOR_SPECIFIC_CAPTURE_FORMAT(30), OTHER(31);
	private static native int ANAcquisitionSourceTypeTypeOf(HNObjectByReference rhValue);

	/**
	 * Java runs enum constants first and then static initializers in textual order, so this map is
	 * filled before the static block below and before any get call.
	 */
	private static final Map<Integer, ANAcquisitionSourceType> lookup = NTypes.getEnumMap(ANAcquisitionSourceType.class);

	static {
		Native.register(ANAcquisitionSourceType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAcquisitionSourceTypeTypeOf(rhValue);
			}
		}, ANAcquisitionSourceType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAcquisitionSourceTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Set only by the constructor.
	 */
	private int value;

	/**
	 * Resolves a native code through the lookup map via NTypes.getEnum. For example,
	 * STATIC_DIGITAL_IMAGE_FROM_SCANNER is the constant whose getValue returns 3.
	 */
	public static ANAcquisitionSourceType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANAcquisitionSourceType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
