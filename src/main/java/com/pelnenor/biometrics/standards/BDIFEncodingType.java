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

/**
 * Encoding of a BDIF record when it is read or saved.
 * <p>
 * Only TRADITIONAL is named in the tree; other encodings are not given by it.
 */
public enum BDIFEncodingType implements NEnum {

	/**
	 * Traditional binary encoding, the default of FMRecord. Code 0 follows
	 * ANEncodingType.TRADITIONAL.
	 */
	TRADITIONAL(0);

	static {
		// The native methods are bound before the type callback below can call them.
		Native.register(BDIFEncodingType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifEncodingTypeTypeOf(rhValue);
			}
		}, BDIFEncodingType.class);
	}

	private static final Map<Integer, BDIFEncodingType> lookup = NTypes.getEnumMap(BDIFEncodingType.class);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifEncodingTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only when fromHandle failed.
			NObject.unref(hValue);
		}
	}

	public static BDIFEncodingType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFEncodingType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifEncodingTypeTypeOf(HNObjectByReference rhValue);

}
