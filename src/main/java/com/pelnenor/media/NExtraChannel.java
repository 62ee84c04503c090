/*
 * Enumerates the extra channel kinds NONE, ALPHA and PALPHA with codes 0 to 2. The static block
 * binds the natives to the NMedia library and registers the enum with NTypeMap. get converts a
 * code back to a constant through a map built from the constants, and isValid delegates the check
 * to native code.
 */
package com.pelnenor.media;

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

public enum NExtraChannel implements NEnum {

	NONE(0),
	ALPHA(1),
	PALPHA(2);

	static {
		// Binding must happen before isValid or nativeTypeOf call into native code.
		Native.register(NExtraChannel.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NExtraChannelTypeOf(rhValue);
			}
		}, NExtraChannel.class);
	}

	/**
	 * Obtains runtime type information of this type.
	 *
	 * @return runtime type information of this type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NExtraChannelTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// The handle is released only on the failure path, before the exception is rethrown.
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	/**
	 * Holds one entry per declared constant, keyed by getValue.
	 */
	private static final Map<Integer, NExtraChannel> lookup = NTypes.getEnumMap(NExtraChannel.class);

	public static NExtraChannel get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	NExtraChannel(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * The native library decides validity, so the answer may differ from membership in this enum.
	 */
	public boolean isValid() {
		return NExtraChannelIsValid(value);
	}

	private static native boolean NExtraChannelIsValid(int value);

	private static native int NExtraChannelTypeOf(HNObjectByReference rhValue);
}
