package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Base of the AN records: ANASCIIRecord, ANBinaryRecord and ANASCIIBinaryRecord. ANField narrows
 * its owner to this class.
 */
public class ANRecord extends NObject {

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRecordTypeOf(rhValue);
			}
		}, ANRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that come through the type map are wrapped without claiming them.
				return new ANRecord(handle, false);
			}
		}, ANRecordType.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordTypeOf(rhValue));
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

	ANRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The record type object is taken from the unique object cache, so comparing it with ==
	 * against ANRecordType.getType99() tells the record type.
	 */
	public ANRecordType getRecordType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordGetRecordType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			ANRecordType value = NObject.fromHandle(hValue, true, true, ANRecordType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int ANRecordGetRecordType(HNObject hRecord, HNObjectByReference rhValue);

	private static native int ANRecordTypeOf(HNObjectByReference rhValue);

}
