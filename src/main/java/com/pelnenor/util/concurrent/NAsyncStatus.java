/*
 * Java enum mirroring the native status of an asynchronous operation, with each constant holding
 * its native integer. The static block binds the native type query and registers the enum with the
 * type map. get maps a native integer to a constant through a lookup map built from the constants.
 * nativeTypeOf returns the native type descriptor, releasing the handle only if wrapping it fails.
 */
package com.pelnenor.util.concurrent;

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

public enum NAsyncStatus implements NEnum {

	NONE(0),
	STARTED(0x00000001),
	COMPLETED(0x00000002),
	CANCELED(0x00000003),
	FAULTED(0x00000004);

	/**
	 * Enum constants are created first and static initializers then run in textual order, so this
	 * map is filled before the static block registers the enum.
	 */
	private static final Map<Integer, NAsyncStatus> lookup = NTypes.getEnumMap(NAsyncStatus.class);

	static {
		Native.register(NAsyncStatus.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAsyncStatusTypeOf(rhValue);
			}
		}, NAsyncStatus.class);
	}

	private int value;

	private NAsyncStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAsyncStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NAsyncStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NAsyncStatusTypeOf(HNObjectByReference phType);

}
