/*
 * Names the kinds of extended data that the code field of BDIFFPExtendedData can hold, each with
 * an explicit number. Loading the enum binds its native method and registers it with NTypeMap. get
 * maps an integer back to a constant through a map built once.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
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

public enum BDIFFPExtendedDataTypeID implements NEnum {

	/**
	 * The numbers 0 to 3 are the values stored in the short code field of BDIFFPExtendedData. With
	 * 0 reserved, the defined kinds start at 1.
	 */
	RESERVED_FOR_FUTURE(0),
	SEGMENTATION(1),
	ANNOTATION(2),
	COMMENT(3),
	;

	static {
		Native.register(BDIFFPExtendedDataTypeID.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPExtendedDataTypeIdTypeOf(rhValue);
			}
		}, BDIFFPExtendedDataTypeID.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference h = new HNObjectByReference();
		NResult.check(BdifFPExtendedDataTypeIdTypeOf(h));
		HNObject ptr = h.getValue();
		try {
			NType value = NObject.fromHandle(ptr, true, true, NType.class);
			// The returned object now owns the handle, so it is not released here.
			ptr = null;
			return value;
		} finally {
			NObject.unref(ptr);
		}
	}

	private native static int BdifFPExtendedDataTypeIdTypeOf(HNObjectByReference rhValue);

	/**
	 * Built after the constants and the registration block, following Java's textual order of
	 * static initialization. get passes the integer and this map to NTypes.getEnum.
	 */
	private static final Map<Integer, BDIFFPExtendedDataTypeID> lookup = NTypes.getEnumMap(BDIFFPExtendedDataTypeID.class);
	public static BDIFFPExtendedDataTypeID get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFPExtendedDataTypeID(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
