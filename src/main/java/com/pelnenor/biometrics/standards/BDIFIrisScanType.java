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
 * Scan type of an iris image.
 * <p>
 * The values are the scan type codes of ISO/IEC 19794-6:2005 (scan type in the image property
 * bit field): 1 progressive, 2 interlace frame and 3 interlace field. Code 0 is not declared:
 * whether the standard names it undefined or corrected is not settled here, so get(0) still
 * rejects it.
 */
public enum BDIFIrisScanType implements NEnum {

	PROGRESSIVE(1),
	INTERLACE_FRAME(2),
	INTERLACE_FIELD(3);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFIrisScanType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifIrisScanTypeTypeOf(rhValue);
			}
		}, BDIFIrisScanType.class);
	}

	private static final Map<Integer, BDIFIrisScanType> lookup = NTypes.getEnumMap(BDIFIrisScanType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifIrisScanTypeTypeOf(rhValue));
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

	public static BDIFIrisScanType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFIrisScanType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifIrisScanTypeTypeOf(HNObjectByReference rhValue);

}
