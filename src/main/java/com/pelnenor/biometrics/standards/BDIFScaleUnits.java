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
 * Units of the scan and image resolutions.
 * <p>
 * The values are the scale units codes of ISO/IEC 19794-4:2005 (scale units field): 1 for pixels
 * per inch, 2 for pixels per centimeter. ANSI/NIST-ITL 1-2011 gives the same codes to its scale
 * units field (SLC, used by ANType20Record), and adds 0 for no scale given.
 */
public enum BDIFScaleUnits implements NEnum {

	/**
	 * No scale given (ANSI/NIST-ITL 1 SLC only); the resolutions then give the pixel aspect ratio
	 * alone.
	 */
	NONE(0),
	PIXELS_PER_INCH(1),
	PIXELS_PER_CENTIMETER(2);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFScaleUnits.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifScaleUnitsTypeOf(rhValue);
			}
		}, BDIFScaleUnits.class);
	}

	private static final Map<Integer, BDIFScaleUnits> lookup = NTypes.getEnumMap(BDIFScaleUnits.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifScaleUnitsTypeOf(rhValue));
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

	public static BDIFScaleUnits get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFScaleUnits(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifScaleUnitsTypeOf(HNObjectByReference rhValue);

}
