/*
 * Wraps a native binary record type for Java. The static block binds the native methods and
 * registers the class with a factory that wraps native handles as instances. nativeTypeOf fetches
 * the native type descriptor and wraps it in an NType.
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

/**
 * Binary data record.
 */
public class ANBinaryRecord extends ANRecord {

	static {
		Native.register(ANBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANBinaryRecordTypeOf(rhValue);
			}
		}, ANBinaryRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Instances built from handles by this factory pass canSet as false.
				return new ANBinaryRecord(handle, false);
			}
		}, ANImageBinaryRecord.class, ANType7Record.class);
	}

	/**
	 * For internal use.
	 * @return For internal use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native status code goes through NResult.check before the out-handle is read.
		NResult.check(ANBinaryRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle.
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue is still set, so this releases the handle.
			NObject.unref(hValue);
		}
	}

	private static native int ANBinaryRecordTypeOf(HNObjectByReference rhValue);

	ANBinaryRecord(HNObject handle, boolean canSet) {
		super(handle, canSet);
	}
}
