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
 * Format of the image data of an IIRIrisImage.
 * <p>
 * The values are the image format codes of ISO/IEC 19794-6:2011, the edition whose per-image
 * image type IIRImageKind gives: 0x02 raw, 0x0A JPEG 2000, 0x0E PNG.
 */
public enum IIRImageFormat implements NEnum {

	RAW(0x02),
	JPEG_2000(0x0A),
	PNG(0x0E);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(IIRImageFormat.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return IirImageFormatTypeOf(rhValue);
			}
		}, IIRImageFormat.class);
	}

	private static final Map<Integer, IIRImageFormat> lookup = NTypes.getEnumMap(IIRImageFormat.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirImageFormatTypeOf(rhValue));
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

	public static IIRImageFormat get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRImageFormat(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int IirImageFormatTypeOf(HNObjectByReference rhValue);

}
