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

import java.util.EnumSet;
import java.util.Map;

/**
 * This enumeration defines possible ways of sharing opened files in {@link NFileStream} class.
 */
public enum NFileShare implements NEnum {

	/** Declines sharing of file. */
	NONE(0),
	/** Allows subsequent opening of file for reading. */
	READ(1),
	/** Allows subsequent opening of file for writing. */
	WRITE(2),
	/** Allows subsequent opening of file for reading or writing. */
	READ_WRITE(3);

	static {
		// Registration must come first: the NTypeMap callback below calls the native
		// NFileShareTypeOf, which is only bound once Native.register has run.
		Native.register(NFileShare.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileShareTypeOf(rhValue);
			}
		}, NFileShare.class);
	}

	/**
	 * This map is filled by the later static block, so it must stay declared above that block.
	 */
	private static final Map<Integer, NFileShare> lookup = NTypes.getEnumMap(NFileShare.class);

	/** Returns {@link NType} value of NFileShare type */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileShareTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After fromHandle succeeds, clearing hValue leaves the reference with the returned
			// NType. If fromHandle throws, the finally block still releases the handle.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		// The keys are the constant values 0 to 3. Numerically, READ_WRITE's 3 equals READ's 1
		// plus WRITE's 2.
		for (NFileShare v : EnumSet.allOf(NFileShare.class)) {
			lookup.put(v.getValue(), v);
		}
	}

	private int value;

	private NFileShare(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Returns {@link NFileShare} by single <b>int</b> value.
	 *
	 * @param value A NFileShare value to return.
	 * @return NFileShare enumeration element by value.
	 */
	public static NFileShare get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ==========================================================================
	// Native Methods
	// ==========================================================================

	private static native int NFileShareTypeOf(HNObjectByReference rhValue);
}
