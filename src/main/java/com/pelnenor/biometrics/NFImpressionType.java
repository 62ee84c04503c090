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

import java.util.Map;

/**
 * How a friction ridge impression was taken.
 * <p>
 * Only the constants the tree names are declared. The tree gives none of their native values:
 * they are chosen plainly here and numbered in order from 0.
 */
public enum NFImpressionType implements NEnum {

	/**
	 * Live-scan plain (flat) finger impression.
	 */
	LIVE_SCAN_PLAIN(0),
	/**
	 * Live-scan rolled finger impression.
	 */
	LIVE_SCAN_ROLLED(1),
	/**
	 * Live-scan palm impression.
	 */
	LIVE_SCAN_PALM(2);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NFImpressionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFImpressionTypeTypeOf(rhValue);
			}
		}, NFImpressionType.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NFImpressionType> lookup = NTypes.getEnumMap(NFImpressionType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFImpressionTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static NFImpressionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFImpressionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Whether the impression is a rolled one; decided from the constants alone.
	 */
	public boolean isRolled() {
		return this == LIVE_SCAN_ROLLED;
	}

	private static native int NFImpressionTypeTypeOf(HNObjectByReference rhValue);

}
