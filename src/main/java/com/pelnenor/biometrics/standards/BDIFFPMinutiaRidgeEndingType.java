/*
 * Names the two ways a minutia's ridge ending can be defined, each with an explicit number.
 * Loading the enum binds its native method and registers it with NTypeMap. nativeTypeOf returns
 * the native type handle wrapped so the NType owns it. get maps an integer back through a map
 * built once.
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

public enum BDIFFPMinutiaRidgeEndingType implements NEnum {

	/**
	 * getValue returns these numbers, 0 and 1, not ordinal(), so each one must stay with its
	 * constant if the list is reordered.
	 */
	VALLEY_SKELETON_BIFURCATION_POINTS(0),
	RIDGE_SKELETON_END_POINTS(1),
	;

	static {
		Native.register(BDIFFPMinutiaRidgeEndingType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPMinutiaRidgeEndingTypeTypeOf(rhValue);
			}
		}, BDIFFPMinutiaRidgeEndingType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPMinutiaRidgeEndingTypeTypeOf(h));
		HNObject ptr = h.getValue();
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	private native static int BdifFPMinutiaRidgeEndingTypeTypeOf(HNObjectByReference rhValue);

	/**
	 * Filled after the constants and the registration block, because Java runs static initializers
	 * in the order they appear in the source. get passes the integer and this map to
	 * NTypes.getEnum.
	 */
	private static final Map<Integer, BDIFFPMinutiaRidgeEndingType> lookup = NTypes.getEnumMap(BDIFFPMinutiaRidgeEndingType.class);
	public static BDIFFPMinutiaRidgeEndingType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPMinutiaRidgeEndingType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
