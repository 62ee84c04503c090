/*
 * Maps liveness actions between single-bit integer codes and Java constants, and exposes the
 * matching native type. The static initializer binds the native typeOf function to the biometrics
 * library and registers the enum with NTypeMap. Both nativeTypeOf and the registered callback call
 * that native function, so they depend on the binding having run.
 */
package com.pelnenor.biometrics;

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

public enum NLivenessAction implements NEnum {

	/**
	 * Each constant is a distinct power of two, so several actions can share one integer. For
	 * example, BLINK combined with TURN_LEFT gives 0x22.
	 */
	KEEP_STILL      (0x00000001),
	BLINK           (0x00000002),
	ROTATE_YAW      (0x00000004),
	KEEP_ROTATING_YAW(0x00000008),
	TURN_TO_CENTER  (0x00000010),
	TURN_LEFT       (0x00000020),
	TURN_RIGHT      (0x00000040),
	TURN_UP         (0x00000080),
	TURN_DOWN       (0x00000100);

	private int value;

	private NLivenessAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLivenessActionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the wrapper; nothing left to release
			hValue = null;
		} finally {
			// On success hValue was cleared above and the wrapper keeps the handle; if fromHandle
			// throws, the handle is still held here and released.
			NObject.unref(hValue);
		}
		return value;
	}

	private static final Map<Integer, NLivenessAction> lookup = NTypes.getEnumMap(NLivenessAction.class);

	public static NLivenessAction get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Hands a combined mask, such as 0x22, to NTypes to split it against the lookup table.
	 */
	public static EnumSet<NLivenessAction> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NLivenessAction.class);
	}

	static {
		// Binds the class's native methods to the biometrics library before any of them can be
		// called.
		Native.register(NLivenessAction.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLivenessActionTypeOf(rhValue);
			}
		}, NLivenessAction.class);
	}

	private static native int NLivenessActionTypeOf(HNObjectByReference rhValue);
}
