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
 * Processed level of the biometric data of a CBEFFRecord.
 * <p>
 * The values are the BDB processed level codes of ISO/IEC 19785-3 (as the data type bits of
 * BioAPI 2.0, ISO/IEC 19784-1): 1 raw, 2 intermediate, 4 processed.
 */
public enum CBEFFProcessedLevel implements NEnum {

	RAW(0x01),
	INTERMEDIATE(0x02),
	PROCESSED(0x04);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(CBEFFProcessedLevel.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffProcessedLevelTypeOf(rhValue);
			}
		}, CBEFFProcessedLevel.class);
	}

	private static final Map<Integer, CBEFFProcessedLevel> lookup = NTypes.getEnumMap(CBEFFProcessedLevel.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffProcessedLevelTypeOf(rhValue));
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

	public static CBEFFProcessedLevel get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private CBEFFProcessedLevel(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int CbeffProcessedLevelTypeOf(HNObjectByReference rhValue);

}
