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
 * Type-2 (descriptive text) record.
 */
public final class ANType2Record extends ANASCIIRecord {

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANType2Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType2RecordTypeOf(rhValue);
			}
		}, ANType2Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that come through the type map are wrapped without claiming them.
				return new ANType2Record(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType2RecordTypeOf(rhValue));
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

	private ANType2Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANType2RecordTypeOf(HNObjectByReference rhValue);

}
