/*
 * Lists finger position codes and converts ints back to constants through a lookup map built when
 * the class initializes. The static block binds the native type query and registers the enum with
 * NTypeMap.
 */
package com.pelnenor.smartcards.biometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum SCardBiometricSubtype implements NEnum {

	/**
	 * The codes follow a bit pattern: the low two bits give the side (1 for right, 2 for left) and
	 * each finger adds a multiple of 4. So RIGHT_THUMB is 4+1=0x05 and LEFT_RING_FINGER is
	 * 16+2=0x12.
	 */
	NONE(0x00),
	RIGHT(0x01),
	LEFT(0x02),
	RIGHT_THUMB(0x05),
	RIGHT_POINTER_FINGER(0x09),
	RIGHT_MIDDLE_FINGER(0x0D),
	RIGHT_RING_FINGER(0x11),
	RIGHT_LITTLE_FINGER(0x15),
	LEFT_THUMB(0x06),
	LEFT_POINTER_FINGER(0x0A),
	LEFT_MIDDLE_FINGER(0x0E),
	LEFT_RING_FINGER(0x12),
	LEFT_LITTLE_FINGER(0x16);

	private static final Map<Integer, SCardBiometricSubtype> lookup = NTypes.getEnumMap(SCardBiometricSubtype.class);

	static {
		Native.register(SCardBiometricSubtype.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SCardBiometricSubtypeTypeOf(rhValue);
			}
		}, SCardBiometricSubtype.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SCardBiometricSubtypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Looks up a single code in the map, so get(0x0A) yields LEFT_POINTER_FINGER.
	 */
	public static SCardBiometricSubtype get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private SCardBiometricSubtype(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int SCardBiometricSubtypeTypeOf(HNObjectByReference rhValue);
}
