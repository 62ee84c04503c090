/*
 * Wraps a native ASCII record handle as an ANRecord subclass. Loading the class binds its native
 * function and registers with NTypeMap the native type lookup, this class, and a factory that
 * wraps a handle with claimHandle false. The same call also registers ANType1Record, ANType2Record
 * and ANType9Record. nativeTypeOf fetches the native type handle and turns it into an NType.
 */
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

public class ANASCIIRecord extends ANRecord {

	private static native int ANAsciiRecordTypeOf(HNObjectByReference rhValue);
	static {
		Native.register(ANASCIIRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAsciiRecordTypeOf(rhValue);
			}
		}, ANASCIIRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANASCIIRecord(handle, false);
			}
		}, ANType1Record.class, ANType2Record.class, ANType9Record.class);
	}

	public static final int MAX_FIELD_NUMBER = 999999999;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAsciiRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue is still set here and the handle is released; on
			// success it was cleared first.
			unref(hValue);
		}
	}

	ANASCIIRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
