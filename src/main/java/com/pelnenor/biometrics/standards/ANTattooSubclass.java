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
 * Tattoo subclass of an ANSMT.
 * <p>
 * The tree names no constant of this enum and gives none of its native codes, so none are
 * declared here; get(int) then rejects every value. Add constants once their codes are known.
 */
public enum ANTattooSubclass implements NEnum {

	;

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(ANTattooSubclass.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTattooSubclassTypeOf(rhValue);
			}
		}, ANTattooSubclass.class);
	}

	private static final Map<Integer, ANTattooSubclass> lookup = NTypes.getEnumMap(ANTattooSubclass.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTattooSubclassTypeOf(rhValue));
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

	public static ANTattooSubclass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANTattooSubclass(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANTattooSubclassTypeOf(HNObjectByReference rhValue);

}
