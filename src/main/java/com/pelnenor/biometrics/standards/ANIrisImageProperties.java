package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANIrisImagePropertiesData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Orientation and scan type of an iris image.
 */
public final class ANIrisImageProperties {

	public BDIFIrisOrientation horzOrientation;
	public BDIFIrisOrientation vertOrientation;
	public BDIFIrisScanType scanType;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANIrisImageProperties.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANIrisImagePropertiesData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANIrisImagePropertiesTypeOf(rhValue);
			}
		}, ANIrisImageProperties.class, ANIrisImagePropertiesData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANIrisImagePropertiesTypeOf(rhValue));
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

	public ANIrisImageProperties(BDIFIrisOrientation horzOrientation, BDIFIrisOrientation vertOrientation, BDIFIrisScanType scanType) {
		this.horzOrientation = horzOrientation;
		this.vertOrientation = vertOrientation;
		this.scanType = scanType;
	}

	private static native int ANIrisImagePropertiesTypeOf(HNObjectByReference rhValue);

}
