package com.pelnenor.io;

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

public enum NSeekOrigin implements NEnum {

	/**
	 * Specifies the beginning of a stream.
	 */
	BEGIN(0),
	/**
	 * Specifies the current position within a stream.
	 */
	CURRENT(1),
	/**
	 * Specifies the end of a stream.
	 */
	END(2);

	static {
		// Registers the native functions before the type map entry below, since that entry's
		// callback calls NSeekOriginTypeOf.
		Native.register(NSeekOrigin.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {@Override public int typeOf(HNObjectByReference rhValue) { return NSeekOriginTypeOf(rhValue); }}, NSeekOrigin.class);
	}

	/**
	 * Maps each integer value to its constant; get(int) resolves through this table.
	 */
	private static final Map<Integer, NSeekOrigin> lookup = NTypes.getEnumMap(NSeekOrigin.class);

	private int value;

	/**
	 * @return Returns the native type object associated to this enum.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSeekOriginTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set and the finally block releases it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The value is the integer form exchanged with native seek calls.
	 */
	private NSeekOrigin(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Retrieves enumerator value based on its integer value
	 * @param value Integer value of enum
	 * @return Enum that matches the specified integer value
	 */
	public static NSeekOrigin get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NSeekOriginTypeOf(HNObjectByReference rhValue);

}
