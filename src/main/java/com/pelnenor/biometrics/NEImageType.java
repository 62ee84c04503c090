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
 * Type of an iris image.
 * <p>
 * The values are the image type codes of ISO/IEC 19794-6:2011 (image type field of the iris
 * image representation), the codes IIRImageKind has too: 0x01 uncropped, 0x02 VGA, 0x03 cropped
 * and 0x07 cropped and masked.
 */
public enum NEImageType implements NEnum {

	UNCROPPED(0x01),
	VGA(0x02),
	CROPPED(0x03),
	CROPPED_AND_MASKED(0x07);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NEImageType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEImageTypeTypeOf(rhValue);
			}
		}, NEImageType.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NEImageType> lookup = NTypes.getEnumMap(NEImageType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEImageTypeTypeOf(rhValue));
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

	public static NEImageType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NEImageType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int NEImageTypeTypeOf(HNObjectByReference rhValue);

}
