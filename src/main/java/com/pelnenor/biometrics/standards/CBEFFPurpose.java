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
 * Purpose of the biometric data of a CBEFFRecord.
 * <p>
 * The values are the BDB purpose codes of ISO/IEC 19785-3 (as in BioAPI 2.0, ISO/IEC 19784-1):
 * 1 verify, 2 identify, 3 enroll, 4 enroll for verification only, 5 enroll for identification
 * only, 6 audit.
 */
public enum CBEFFPurpose implements NEnum {

	VERIFY(1),
	IDENTIFY(2),
	ENROLL(3),
	ENROLL_FOR_VERIFICATION_ONLY(4),
	ENROLL_FOR_IDENTIFICATION_ONLY(5),
	AUDIT(6);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(CBEFFPurpose.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffPurposeTypeOf(rhValue);
			}
		}, CBEFFPurpose.class);
	}

	private static final Map<Integer, CBEFFPurpose> lookup = NTypes.getEnumMap(CBEFFPurpose.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffPurposeTypeOf(rhValue));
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

	public static CBEFFPurpose get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private CBEFFPurpose(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int CbeffPurposeTypeOf(HNObjectByReference rhValue);

}
