package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFAmputationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Amputated or bandaged finger: its position and the amputation type.
 */
public final class ANFAmputation {

	public BDIFFPPosition position;
	public ANFAmputationType type;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANFAmputation.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANFAmputationData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFAmputationTypeOf(rhValue);
			}
		}, ANFAmputation.class, ANFAmputationData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFAmputationTypeOf(rhValue));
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

	public ANFAmputation(BDIFFPPosition position, ANFAmputationType type) {
		this.position = position;
		this.type = type;
	}

	private static native int ANFAmputationTypeOf(HNObjectByReference rhValue);

}
