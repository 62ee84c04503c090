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
 * How scores of several modalities are fused in matching.
 * <p>
 * The tree names no constant of this enum and gives none of its native values, so none are
 * declared here; get(int) then rejects every value. Add constants once their values are known.
 */
public enum NMFusionType implements NEnum {

	;

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(NMFusionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMFusionTypeTypeOf(rhValue);
			}
		}, NMFusionType.class);
	}

	/**
	 * Maps each native value to its constant; built after the constants, so get sees them all.
	 */
	private static final Map<Integer, NMFusionType> lookup = NTypes.getEnumMap(NMFusionType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMFusionTypeTypeOf(rhValue));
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

	public static NMFusionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NMFusionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int NMFusionTypeTypeOf(HNObjectByReference rhValue);

}
