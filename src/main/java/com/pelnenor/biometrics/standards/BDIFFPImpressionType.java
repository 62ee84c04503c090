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

/**
 * Type of capture process of a fingerprint impression.
 * <p>
 * The values are the finger impression type codes of ISO/IEC 19794-4:2005 (impression type
 * field), which ISO/IEC 19794-2:2005 uses too; they are the codes of ANSI/NIST-ITL 1-2011,
 * Table 7 (friction ridge impression types). Only 0 to 3 and 8 are declared; other codes of the
 * standards' later editions are not.
 */
public enum BDIFFPImpressionType implements NEnum {

	LIVE_SCAN_PLAIN(0),
	LIVE_SCAN_ROLLED(1),
	NONLIVE_SCAN_PLAIN(2),
	NONLIVE_SCAN_ROLLED(3),
	/**
	 * Swipe (live-scan vertical swipe).
	 */
	SWIPE(8);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFPImpressionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPImpressionTypeTypeOf(rhValue);
			}
		}, BDIFFPImpressionType.class);
	}

	private static final Map<Integer, BDIFFPImpressionType> lookup = NTypes.getEnumMap(BDIFFPImpressionType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPImpressionTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static BDIFFPImpressionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPImpressionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFPImpressionTypeTypeOf(HNObjectByReference rhValue);

}
