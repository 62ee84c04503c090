/*
 * Enumerates three channel sample formats, each with an integer code used on the native side. The
 * static block binds the private native methods to the NMedia library and registers the enum with
 * NTypeMap. get maps a code back to a constant through a lookup map, and isValid asks the native
 * library whether a code is valid.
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

public enum NChannelFormat implements NEnum {

	UNSIGNED_INTEGER(0),

	SIGNED_INTEGER(1),

	FLOATING_POINT(2);

	static {
		// Binds the native methods declared below; isValid and nativeTypeOf need this step before
		// they can run.
		Native.register(NChannelFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NChannelFormatTypeOf(rhValue);
			}
		}, NChannelFormat.class);
	}

	/**
	 * Obtains runtime type information of this type.
	 *
	 * @return runtime type information of this type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NChannelFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			// If the conversion throws, the handle is released before the exception is rethrown.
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
	 * Built from the declared constants; get resolves codes through this map.
	 */
	private static final Map<Integer, NChannelFormat> lookup = NTypes.getEnumMap(NChannelFormat.class);

	public static NChannelFormat get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	NChannelFormat(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Validity is decided by the native library, not by the Java constants.
	 */
	public boolean isValid() {
		return NChannelFormatIsValid(value);
	}

	private static native boolean NChannelFormatIsValid(int value);

	private static native int NChannelFormatTypeOf(HNObjectByReference rhValue);
}
