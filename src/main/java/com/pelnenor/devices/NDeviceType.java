package com.pelnenor.devices;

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
 * Kinds of devices, as flags: the device manager and the device modules exchange a set of them
 * with native code as one int.
 */
public enum NDeviceType implements NEnum {

	// The callers in this tree use these constants only as a set of flags and never spell out their
	// numbers, so the values cannot be told from them: each kind is plainly given its own bit here.
	CAMERA(0x00000001),
	MICROPHONE(0x00000002),
	FSCANNER(0x00000004),
	FINGER_SCANNER(0x00000008),
	PALM_SCANNER(0x00000010),
	IRIS_SCANNER(0x00000020);

	private static final Map<Integer, NDeviceType> lookup = NTypes.getEnumMap(NDeviceType.class);

	static {
		// Registers the native functions before the type map entry below, since that entry's
		// callback calls NDeviceTypeTypeOf.
		Native.register(NDeviceType.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceTypeTypeOf(rhValue);
			}
		}, NDeviceType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceTypeTypeOf(rhValue));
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

	public static NDeviceType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Decodes a flag mask into a set. A bit that matches no constant makes the recomputed value
	 * differ from the input, and the call throws.
	 */
	public static EnumSet<NDeviceType> getSet(int value) {
		EnumSet<NDeviceType> values = EnumSet.noneOf(NDeviceType.class);
		for (Map.Entry<Integer, NDeviceType> entry : lookup.entrySet()) {
			if ((entry.getKey() & value) == entry.getKey()) {
				values.add(entry.getValue());
			}
		}
		if (value != NTypes.getValue(values)) {
			throw new IllegalArgumentException("value contains unknown bit");
		}
		return values;
	}

	private int value;

	private NDeviceType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int NDeviceTypeTypeOf(HNObjectByReference rhValue);
}
