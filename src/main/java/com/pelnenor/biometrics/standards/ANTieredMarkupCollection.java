/*
 * Maps the native tiered markup collection codes 0 through 5 to Java constants and binds the
 * native type lookup function. It also registers the enum with the shared type map, whose callback
 * and nativeTypeOf both reach the native library through the same bound function.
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

public enum ANTieredMarkupCollection implements NEnum {

	UNSPECIFIED(0),
	EYE_CENTERS(1),
	EYES_MOUTH(2),
	EYES_NOSE_MOUTH(3),
	EYES_NOSE_MOUTH_HEAD(4),
	FEATURE_POINTS_AND_FACE_COUNTOURS(5);

	/**
	 * Built once from all the constants; get(int) resolves a raw native code through this map.
	 */
	private static final Map<Integer, ANTieredMarkupCollection> lookup = NTypes.getEnumMap(ANTieredMarkupCollection.class);
	private int value;

	static {
		// The binding has to happen before the callback below or nativeTypeOf can invoke the
		// native function.
		Native.register(ANTieredMarkupCollection.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTieredMarkupCollectionTypeOf(rhValue);
			}
		}, ANTieredMarkupCollection.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTieredMarkupCollectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If fromHandle throws, hValue still holds the handle and the finally block passes it
			// to unref; on success it is nulled first.
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static native int ANTieredMarkupCollectionTypeOf(HNObjectByReference rhValue);

	/**
	 * Turns a code read from native data back into a constant, for example 3 into EYES_NOSE_MOUTH.
	 */
	public static ANTieredMarkupCollection get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	ANTieredMarkupCollection(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
