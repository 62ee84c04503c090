/*
 * Enumerates four cardinalities with codes 0 to 3 and maps codes back to constants. The static
 * block binds the native type-of function and registers the enum with NTypeMap. nativeTypeOf wraps
 * that function's handle as an NType. get(int) resolves codes through a lookup map that is built
 * after the constants exist.
 */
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

public enum ANSrnCardinality implements NEnum {

	/**
	 * Code 0, so get(0) returns this constant.
	 */
	UNSPECIFIED(0),

	ONE_TO_ONE(1),

	ONE_TO_MANY(2),

	MANY_TO_MANY(3);

	static {
		Native.register(ANSrnCardinality.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSrnCardinalityTypeOf(rhValue);
			}
		}, ANSrnCardinality.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSrnCardinalityTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// A failed wrap unreferences hValue and then rethrows.
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	/**
	 * Declared after the static block, so it is filled only once the constants are complete.
	 */
	private static final Map<Integer, ANSrnCardinality> lookup = NTypes
			.getEnumMap(ANSrnCardinality.class);

	/**
	 * Looks the code up in the map, so get(2) gives ONE_TO_MANY; codes outside 0 to 3 are handled
	 * by NTypes.getEnum.
	 */
	public static ANSrnCardinality get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSrnCardinality(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ANSrnCardinalityTypeOf(HNObjectByReference rhValue);
}
