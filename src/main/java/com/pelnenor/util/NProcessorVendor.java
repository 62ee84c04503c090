/*
 * Maps vendor integer codes to enum constants and back, using a map built once from the constants.
 * The static initializer binds the native method to the core library and registers a type-of
 * callback for this enum, so nativeTypeOf can then fetch its native type descriptor.
 */
package com.pelnenor.util;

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

public enum NProcessorVendor implements NEnum {

	UNKNOWN(0),
	AMD(1),
	CENTAUR(2),
	CYRIX(3),
	INTEL(4),
	NATIONAL_SEMICONDUCTOR(5),
	NEX_GEN(6),
	RISE_TECHNOLOGY(7),
	SIS(8),
	TRANSMETA(9),
	UMC(10),
	VIA(11);

	private static final Map<Integer, NProcessorVendor> lookup = NTypes.getEnumMap(NProcessorVendor.class);

	private int value;

	private NProcessorVendor(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Resolves the code through the shared lookup map; what an unlisted code yields is decided by
	 * NTypes.getEnum.
	 */
	public static NProcessorVendor get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		// Binding must happen before the native method is called, including through the registered
		// callback.
		Native.register(NProcessorVendor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NProcessorVendorTypeOf(rhValue);
			}
		}, NProcessorVendor.class);
	}

	private static native int NProcessorVendorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result code is checked before the returned handle is read.
		NResult.check(NProcessorVendorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value = null;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
		} finally {
			// If fromHandle throws, hValue is still set and gets released here; on success it is
			// null.
			NObject.unref(hValue);
		}
		return value;
	}
}
