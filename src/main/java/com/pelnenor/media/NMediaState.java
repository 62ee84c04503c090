/*
 * Maps the native media state codes 0, 1 and 2 to STOPPED, PAUSED and RUNNING and registers the
 * enum with the native type system. get resolves an int through a lookup map built from the
 * constants, and NMediaReader.getState uses it to decode native state values.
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

public enum NMediaState implements NEnum {
	STOPPED(0x0000),
	PAUSED(0x0001),
	RUNNING(0x0002);

	private static final Map<Integer, NMediaState> lookup = NTypes.getEnumMap(NMediaState.class);

	static {
		Native.register(NMediaState.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaStateTypeOf(rhValue);
			}
		}, NMediaState.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaStateTypeOf(rhValue));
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
	 * Resolves through NTypes.getEnum with the lookup map, so native code 1 yields PAUSED.
	 */
	public static NMediaState get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NMediaState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int NMediaStateTypeOf(HNObjectByReference rhValue);
}
