/*
 * Maps the smart-card challenge qualifier codes 0 and 1 to Java constants and ties the type to the
 * native media library. Loading the class binds its native method and registers with NTypeMap how
 * to fetch the matching native type. nativeTypeOf wraps that type as an NType, and get turns a raw
 * integer back into a constant through a map built once at load.
 */
package com.pelnenor.smartcards.biometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum SCardChallengeQualifier implements NEnum {

	/** Unspecified. */
	UNSPECIFIED(0),
	/** Challenge is UTF-8 encoded. */
	UTF8_CODING(1);

	/**
	 * Built after the constants exist, because enum constants are initialized before any other
	 * static field.
	 */
	private static Map<Integer, SCardChallengeQualifier> lookup = NTypes.getEnumMap(SCardChallengeQualifier.class);

	private int value;

	SCardChallengeQualifier(int value) {
		this.value = value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SCardChallengeQualifierTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		// The created object now owns the handle.
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static SCardChallengeQualifier get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int SCardChallengeQualifierTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(SCardChallengeQualifier.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) { return SCardChallengeQualifierTypeOf(rhValue); }
		}, SCardChallengeQualifier.class);
	}

}
