/*
 * Four APDU secure-messaging modes, each carrying the integer code exchanged with native code.
 * Class initialization binds the native type function and registers the enum with NTypeMap through
 * a callback that returns its native type. get turns a native code back into a constant through a
 * lookup map.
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

public enum APDUClassSecureMessaging implements NEnum {

	NONE(0x00),

	PROPRIETARY(0x01),

	HEADER_NOT_PROCESSED(0x02),

	HEADER_AUTHENTICATED(0x03);

	static {
		Native.register(APDUClassSecureMessaging.class, NMedia.NATIVE_LIBRARY);
		// The anonymous callback lets NTypeMap ask for this enum's native type through the same
		// native function that nativeTypeOf uses.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ApduClassSecureMessagingTypeOf(rhValue);
			}
		}, APDUClassSecureMessaging.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduClassSecureMessagingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object.
			hValue = null;
			return value;
		} finally {
			// On success hValue is null here, so the handle is released only if fromHandle threw.
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, APDUClassSecureMessaging> lookup = NTypes.getEnumMap(APDUClassSecureMessaging.class);

	public static APDUClassSecureMessaging get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	APDUClassSecureMessaging(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int ApduClassSecureMessagingTypeOf(HNObjectByReference rhValue);
}
