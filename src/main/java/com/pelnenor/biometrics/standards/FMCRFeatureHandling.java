/*
 * Defines bit-flag values for how features are handled, binds the native library when the class
 * loads, and registers a native type lookup for this enum. Single values resolve through a shared
 * lookup map, and combined flags can be turned into a set.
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

import java.util.EnumSet;
import java.util.Map;

public enum FMCRFeatureHandling implements NEnum {

	/**
	 * The values are distinct powers of two, so several can be OR-ed into one int; for example, 1
	 * | 4 = 5 holds RIDGE_COUNTS and DELTA_POINTS.
	 */
	RIDGE_COUNTS(1),
	CORE_POINTS(2),
	DELTA_POINTS(4),
	CELL_QUALITY(8);
	
	private static final Map<Integer, FMCRFeatureHandling> LOOKUP = NTypes.getEnumMap(FMCRFeatureHandling.class);

	static {
		// Registration must happen before the native method below is called, which is why it sits
		// in the static initializer.
		Native.register(FMCRFeatureHandling.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmcrFeatureHandlingTypeOf(rhValue);
			}
		}, FMCRFeatureHandling.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native status is checked before the returned handle is read.
		NResult.check(FmcrFeatureHandlingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		// The handle is now owned by the returned object
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	public static FMCRFeatureHandling get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	public static EnumSet<FMCRFeatureHandling> getSet(int value) {
		return NTypes.getEnumSet(value, LOOKUP, FMCRFeatureHandling.class);
	}

	private final int value;

	private FMCRFeatureHandling(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int FmcrFeatureHandlingTypeOf(HNObjectByReference rhValue);

}
