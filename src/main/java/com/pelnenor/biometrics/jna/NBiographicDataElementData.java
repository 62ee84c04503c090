/*
 * Converts a biographic data element (name, database column, database type) between its Java form
 * and a native structure. Reading decodes the two string handles and the type code in place.
 * Writing passes the Java strings to a native create call that fills this structure, and disposal
 * goes through a matching native call.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NBiographicDataElement;
import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NDBType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class NBiographicDataElementData extends NStructure<NBiographicDataElement> {

	private static native int NBiographicDataElementCreateN(HNString hName, HNString hDbColumn, int dbType, NBiographicDataElementData pValue);
	private static native int NBiographicDataElementDispose(Pointer pValue);
	static {
		Native.register(NBiographicDataElementData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public NBiographicDataElementData() {
		// The size is two handles, a 4-byte int and padding to pointer width: 8+8+4+4 = 24 bytes
		// on 64-bit, 4+4+4+0 = 12 on 32-bit.
		super(Pointer.SIZE + // HNString hName
				Pointer.SIZE + // HNString hDbColumn
				4 + // NDBType dbType
				(Pointer.SIZE - 4)); // JNA Alignment
	}

	public static void dispose(Pointer pValue) {
		int result = NBiographicDataElementDispose(pValue);
		NResult.check(result);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected NBiographicDataElement doGetObject() {
		// The type code follows both handles, at offset 2 × Pointer.SIZE.
		return new NBiographicDataElement(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))),
				NDBType.get(getInt(Pointer.SIZE + Pointer.SIZE)));
	}

	@Override
	protected void doSetObject(NBiographicDataElement value) {
		NStringWrapper hName = new NStringWrapper(value.name);
		try {
			NStringWrapper hDbColumn = new NStringWrapper(value.dbColumn);
			try {
				int result = NBiographicDataElementCreateN(hName.getHandle(), hDbColumn.getHandle(), value.dbType.getValue(), this);
				NResult.check(result);
			} finally {
				// The nested finally blocks free hDbColumn and then hName, even when the native
				// call or the second wrapper throws.
				hDbColumn.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
