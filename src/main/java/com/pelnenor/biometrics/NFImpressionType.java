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
 * The values are the impression type codes (IMP) of ANSI/NIST-ITL 1-2011, Table 7 (friction ridge
 * impression types): 0 to 8 for fingers and 10 to 15 for palms. The table's other codes are not
 * declared.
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
	NONLIVE_SCAN_PLAIN(2),
	NONLIVE_SCAN_ROLLED(3),
	LATENT_IMPRESSION(4),
	LATENT_TRACING(5),
	LATENT_PHOTO(6),
	LATENT_LIFT(7),
	LIVE_SCAN_VERTICAL_SWIPE(8),
	/**
	 * Live-scan palm impression.
	 */
	LIVE_SCAN_PALM(10),
	NONLIVE_SCAN_PALM(11),
	LATENT_PALM_IMPRESSION(12),
	LATENT_PALM_TRACING(13),
	LATENT_PALM_PHOTO(14),
	LATENT_PALM_LIFT(15);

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
	 * Whether the impression is a rolled one (live-scan or nonlive-scan); decided from the
	 * constants alone.
	 */
	public boolean isRolled() {
		return this == LIVE_SCAN_ROLLED || this == NONLIVE_SCAN_ROLLED;
	}

	private static native int NFImpressionTypeTypeOf(HNObjectByReference rhValue);

}
