package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSMTData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Scar, mark or tattoo: its source, tattoo class and subclass, and a description.
 */
public final class ANSMT {

	public ANSMTSource source;
	public ANTattooClass tattooClass;
	public ANTattooSubclass tattooSubclass;
	public String description;

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANSMT.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs this class with ANSMTData as its native structure.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSmtTypeOf(rhValue);
			}
		}, ANSMT.class, ANSMTData.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSmtTypeOf(rhValue));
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

	public ANSMT(ANSMTSource source, ANTattooClass tattooClass, ANTattooSubclass tattooSubclass, String description) {
		this.source = source;
		this.tattooClass = tattooClass;
		this.tattooSubclass = tattooSubclass;
		this.description = description;
	}

	private static native int ANSmtTypeOf(HNObjectByReference rhValue);

}
