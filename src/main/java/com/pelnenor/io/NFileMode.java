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
 * This enumeration defines possible modes of opening files in {@link NFileStream} class.
 */
public enum NFileMode implements NEnum {

	/** Creates new file, if file exists throws exception. */
	CREATE_NEW(1),
	/** Creates or overwrites a file. */
	CREATE(2),
	/** Opens file on the disk. */
	OPEN(3),
	/** Opens the file if it exists and creates if not. */
	OPEN_OR_CREATE(4),
	/** Opens file on the disk and truncates to zero bytes. */
	TRUNCATE(5),
	/** Opens file on the disk, if file exists sets position to the end of the file or creates the file. */
	APPEND(6);

	static {
		// Registration must come first: the NTypeMap callback below calls the native
		// NFileModeTypeOf, which is only bound once Native.register has run.
		Native.register(NFileMode.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileModeTypeOf(rhValue);
			}
		}, NFileMode.class);
	}

	/**
	 * Static initializers run in source order, so this map must be declared before the later
	 * static block that fills it.
	 */
	private static final Map<Integer, NFileMode> lookup = NTypes.getEnumMap(NFileMode.class);

	/** Returns {@link NType} value of NFileMode type */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileModeTypeOf(rhValue));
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
		// Every constant is keyed by its int value, so get(3) returns OPEN and get(6) returns
		// APPEND.
		for (NFileMode v : EnumSet.allOf(NFileMode.class)) {
			lookup.put(v.getValue(), v);
		}
	}

	private int value;

	private NFileMode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Returns {@link NFileMode} by single <b>int</b> value.
	 *
	 * @param value A NFileMode value to return.
	 * @return NFileMode enumeration element by value.
	 */
	public static NFileMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ==========================================================================
	// Native Methods
	// ==========================================================================

	private static native int NFileModeTypeOf(HNObjectByReference rhValue);
}
