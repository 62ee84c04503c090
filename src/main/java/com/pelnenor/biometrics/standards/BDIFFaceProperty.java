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
 * Property flags of a face image. Each constant is one bit, so values are combined into a mask.
 * <p>
 * The values are the bits of the property mask of ISO/IEC 19794-5:2005 (facial information),
 * bits 0 to 10; the higher bits are reserved there.
 */
public enum BDIFFaceProperty implements NEnum {

	/**
	 * Set when the other bits are given; when clear, the properties are not specified.
	 */
	FEATURES_ARE_SPECIFIED(0x000001),
	GLASSES(0x000002),
	MOUSTACHE(0x000004),
	BEARD(0x000008),
	TEETH_VISIBLE(0x000010),
	BLINK(0x000020),
	MOUTH_OPEN(0x000040),
	LEFT_EYE_PATCH(0x000080),
	RIGHT_EYE_PATCH(0x000100),
	DARK_GLASSES(0x000200),
	DISTORTING_MEDICAL_CONDITION(0x000400);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFFaceProperty.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFacePropertyTypeOf(rhValue);
			}
		}, BDIFFaceProperty.class);
	}

	private static final Map<Integer, BDIFFaceProperty> lookup = NTypes.getEnumMap(BDIFFaceProperty.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFacePropertyTypeOf(rhValue));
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

	public static BDIFFaceProperty get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFaceProperty(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifFacePropertyTypeOf(HNObjectByReference rhValue);

}
