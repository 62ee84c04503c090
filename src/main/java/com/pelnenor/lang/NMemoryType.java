/*
 * Maps native memory type codes to enum constants and binds a native function that yields the
 * framework's type object for this enum. The static block registers that function and adds the
 * enum to NTypeMap, and get resolves codes through a map built from the constants.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Possible memory types.
 */
public enum NMemoryType implements NEnum {

	NONE(0),

	DEFAULT(1),

	/**
	 * Aligned malloc.
	 */
	ALIGNED(2),

	/**
	 * Standard.
	 */
	STANDARD(3),

	/**
	 * Win32 local memory.
	 */
	WIN32_LOCAL(4),

	/**
	 * Win32 global memory.
	 */
	WIN32_GLOBAL(5),

	/**
	 * Custom memory type.
	 */
	CUSTOM(15);

	private static final Map<Integer, NMemoryType> lookup = NTypes.getEnumMap(NMemoryType.class);

	private int value;

	private NMemoryType(int value) {
		this.value = value;
	}

	static {
		// Binds the native method below to NCore.NATIVE_LIBRARY, and class initialisation makes
		// this run before NMemoryTypeTypeOf is called.
		Native.register(NMemoryType.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMemoryTypeTypeOf(rhValue);
			}
		}, NMemoryType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemoryTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			NObject.unref(hValue);
			throw th;
		}
		hValue = null;
		NObject.unref(hValue);
		return value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	public static NMemoryType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static native int NMemoryTypeTypeOf(HNObjectByReference rhValue);

}
