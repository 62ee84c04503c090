/*
 * Defines the four BER tag classes as constants carrying the int codes 0 to 3, which follow the
 * two-bit class field of a BER identifier octet. Loading the enum binds its one native method to
 * the media library and registers that method with NTypeMap. get turns an int code back into a
 * constant through a map built from this class.
 */
package com.pelnenor.smartcards;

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

public enum BERTagClass implements NEnum {

	UNIVERSAL(0x00),
	APPLICATION(0x01),
	CONTEXT_SPECIFIC(0x02),
	PRIVATE(0x03);

	private static final Map<Integer, BERTagClass> lookup = NTypes.getEnumMap(BERTagClass.class);
	private int value;

	static {
		Native.register(BERTagClass.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return BerTagClassTypeOf(rhValue);
			}
		}, BERTagClass.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTagClassTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BERTagClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BERTagClass(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int BerTagClassTypeOf(HNObjectByReference rhValue);
}
