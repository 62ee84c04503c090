/*
 * Holds one biographic data element as three public mutable fields: a name, a database column name
 * and an NDBType. Loading the class registers its native functions and records
 * NBiographicDataElementData as its structure counterpart in NTypeMap. nativeTypeOf asks the
 * library for the matching native type object.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NBiographicDataElementData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * This object describes an element of biographic data.
 *
 * @see NBiographicDataSchema
 */
public final class NBiographicDataElement {

	/**
	 * Element name.
	 */
	public String name;
	/**
	 * Element name in database.
	 */
	public String dbColumn;
	/**
	 * Element type.
	 */
	public NDBType dbType;

	public static com.pelnenor.lang.NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataElementTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			com.pelnenor.lang.NType value = NObject.fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
			// The local handle is nulled once the NType wraps it, so the finally block releases it
			// only if fromHandle fails.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(NBiographicDataElement.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NBiographicDataElementTypeOf(rhValue);
			}
		}, NBiographicDataElement.class, NBiographicDataElementData.class);
	}

	/**
	 * Stores the arguments as given; none of them is checked for null.
	 */
	public NBiographicDataElement(String name, String dbColumn, NDBType dbType) {
		this.name = name;
		this.dbColumn = dbColumn;
		this.dbType = dbType;
	}

	private static native int NBiographicDataElementTypeOf(HNObjectByReference rhValue);

}
