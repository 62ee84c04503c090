package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPMinutiaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Minutia of a friction ridge print.
 */
public final class ANFPMinutia {

	public int x;
	public int y;
	public short theta;
	/**
	 * 0 to 127, or -1; ANFPMinutiaData rejects other negative values.
	 */
	public byte quality;
	public BDIFFPMinutiaType type;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANFPMinutia.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANFPMinutiaData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPMinutiaTypeOf(rhValue);
			}
		}, ANFPMinutia.class, ANFPMinutiaData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPMinutiaTypeOf(rhValue));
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

	public ANFPMinutia(int x, int y, short theta, byte quality, BDIFFPMinutiaType type) {
		this.x = x;
		this.y = y;
		this.theta = theta;
		this.quality = quality;
		this.type = type;
	}

	private static native int ANFPMinutiaTypeOf(HNObjectByReference rhValue);

}
