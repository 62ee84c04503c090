/*
 * Exposes only the native type descriptor for smart-card commands. Loading the class binds its
 * native method and registers it with NTypeMap, and the private constructor prevents instances.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NSmartCardsCommands {

	static {
		Native.register(NSmartCardsCommands.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NSmartCardsCommandsTypeOf(rhValue);
			}
		}, NSmartCardsCommands.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSmartCardsCommandsTypeOf(rhValue));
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

	private NSmartCardsCommands() {
		
	}

	private static native int NSmartCardsCommandsTypeOf(HNObjectByReference rhValue);
}
