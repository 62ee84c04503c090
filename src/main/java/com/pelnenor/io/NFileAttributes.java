/*
 * Maps native file-attribute codes to enum constants and back. The static block registers the enum
 * with the native type map and fills lookup from each constant's value, so get(1) returns
 * DIRECTORY and get(0) returns NONE. Unknown codes are handled by NTypes.getEnum.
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
 * Enumeration <strong>NFileAttributes</strong> contains attributes that can be applied to files.
 */
public enum NFileAttributes implements NEnum {
	/**
	 * No attributes
	 */
    NONE(0),
    /**
     * Directory
     */
    DIRECTORY(1),
	;
	
	private static final Map<Integer, NFileAttributes> lookup;
	
	static {
		Native.register(NFileAttributes.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileAttributesTypeOf(rhValue);
			}
		}, NFileAttributes.class);
		// All constants already exist when this static block runs, so the loop sees every one of
		// them.
		lookup = NTypes.getEnumMap(NFileAttributes.class);
        for (NFileAttributes v : EnumSet.allOf(NFileAttributes.class)) {
        	lookup.put(v.getValue(), v);
        }
	}
	
	/**
	 * If fromHandle succeeds, the NType keeps the handle; otherwise the finally block unreferences
	 * it.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileAttributesTypeOf(rhValue));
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
	
	private NFileAttributes(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
	
	public static NFileAttributes get(int value) {
		return NTypes.getEnum(value, lookup);
	}
	
	private static native int NFileAttributesTypeOf(HNObjectByReference rhValue);

}
