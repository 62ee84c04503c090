/*
 * Maps native file-access codes to enum constants and back. The static block registers the enum
 * with the native type map and fills lookup from each constant's getValue, so get(2) returns
 * WRITE. What get returns for a code with no constant is decided by NTypes.getEnum. READ_WRITE's
 * value 3 equals READ | WRITE.
 */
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
 * Enumeration <strong>NFileAccess</strong> determines whether the contents of the file can be read, written, or both.
 */
public enum NFileAccess implements NEnum {
	
	/**
	 * File is open for read only
	 */
    READ(1),
    /**
     * File is open for write only
     */
    WRITE(2),
    /**
     * File is open for read and write
     */
    READ_WRITE(3),
    ;
	
	private static final Map<Integer, NFileAccess> lookup;
	
	static {
		Native.register(NFileAccess.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileAccessTypeOf(rhValue);
			}
		}, NFileAccess.class);
		// Enum constants are constructed before this static block runs, so every constant is
		// available to fill the map.
		lookup = NTypes.getEnumMap(NFileAccess.class);
        for (NFileAccess v : EnumSet.allOf(NFileAccess.class)) {
        	lookup.put(v.getValue(), v);
        }
	}
	
	/**
	 * Ownership of the native type handle passes to the returned NType; the handle is unreferenced
	 * here only when fromHandle throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileAccessTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean disposeHandle = true;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			disposeHandle = false;
			return value;
		} finally {
			NObject.unref(disposeHandle ? hValue : null);
		}
	}

	private int value;
	
	private NFileAccess(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
	
	public static NFileAccess get(int value) {
		return NTypes.getEnum(value, lookup);
	}
	
	private static native int NFileAccessTypeOf(HNObjectByReference rhValue);

}
