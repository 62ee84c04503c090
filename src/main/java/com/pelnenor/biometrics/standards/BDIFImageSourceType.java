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
 * Source type of a captured image.
 * <p>
 * The values are the source type codes of ISO/IEC 19794-5:2005 (source type field of the image
 * information), 0x00 to 0x07.
 */
public enum BDIFImageSourceType implements NEnum {

	/**
	 * Default of ANImageSourceType.
	 */
	UNSPECIFIED(0x00),
	STATIC_PHOTOGRAPH_UNKNOWN_SOURCE(0x01),
	STATIC_PHOTOGRAPH_DIGITAL_STILL_CAMERA(0x02),
	STATIC_PHOTOGRAPH_SCANNER(0x03),
	VIDEO_FRAME_UNKNOWN_SOURCE(0x04),
	VIDEO_FRAME_ANALOG_VIDEO_CAMERA(0x05),
	VIDEO_FRAME_DIGITAL_VIDEO_CAMERA(0x06),
	UNKNOWN(0x07);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFImageSourceType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifImageSourceTypeTypeOf(rhValue);
			}
		}, BDIFImageSourceType.class);
	}

	private static final Map<Integer, BDIFImageSourceType> lookup = NTypes.getEnumMap(BDIFImageSourceType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifImageSourceTypeTypeOf(rhValue));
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

	public static BDIFImageSourceType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFImageSourceType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifImageSourceTypeTypeOf(HNObjectByReference rhValue);

}
