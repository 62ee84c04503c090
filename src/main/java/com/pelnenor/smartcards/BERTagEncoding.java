/*
 * Defines the two BER tag encodings, primitive as 0 and constructed as 1, matching the one-bit
 * form flag of a BER identifier octet. Its static setup mirrors the tag-class enum: it binds the
 * native method to the media library, then registers it with NTypeMap. get maps an int code back
 * to a constant through lookup.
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

public enum BERTagEncoding implements NEnum {

	PRIMITIVE(0x00),
	CONSTRUCTED(0x01);

	private static final Map<Integer, BERTagEncoding> lookup = NTypes.getEnumMap(BERTagEncoding.class);
	private int value;

	static {
		Native.register(BERTagEncoding.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return BerTagEncodingTypeOf(rhValue);
			}
		}, BERTagEncoding.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTagEncodingTypeOf(rhValue));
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

	public static BERTagEncoding get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BERTagEncoding(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private static native int BerTagEncodingTypeOf(HNObjectByReference rhValue);
}
