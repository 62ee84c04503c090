/*
 * Enumerates three card authentication types with int codes 0 to 2 and converts between codes and
 * constants. A code-to-constant map is built from the constants when the class initializes, and
 * get looks codes up in it. The static block then binds the native type query and registers the
 * enum with NTypeMap so that nativeTypeOf can return its NType.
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

public enum SCardAuthenticationType implements NEnum {

	COMPARISON_ON_CARD(0),
	WORK_SHARING_COMPARISON_ON_CARD(1),
	SYSTEM_ON_CARD(2);

	/**
	 * Can be built here because enum constants are initialized before the other static fields,
	 * which follow in textual order.
	 */
	private static final Map<Integer, SCardAuthenticationType> LOOKUP = NTypes.getEnumMap(SCardAuthenticationType.class);

	static {
		Native.register(SCardAuthenticationType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SCardAuthenticationTypeTypeOf(rhValue);
			}
		}, SCardAuthenticationType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SCardAuthenticationTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	public static SCardAuthenticationType get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	private final int value;

	private SCardAuthenticationType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int SCardAuthenticationTypeTypeOf(HNObjectByReference rhValue);
}
