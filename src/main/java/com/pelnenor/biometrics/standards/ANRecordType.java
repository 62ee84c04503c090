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
 * Type of an AN record. Instances come from the unique object cache, so one native record type
 * has one wrapper while it is in use and can be compared with ==.
 */
public final class ANRecordType extends NObject {

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANRecordType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRecordTypeTypeOf(rhValue);
			}
		}, ANRecordType.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that come through the type map are wrapped without claiming them.
				return new ANRecordType(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordTypeTypeOf(rhValue));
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

	private ANRecordType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The Type-99 (CBEFF biometric data) record type.
	 */
	public static ANRecordType getType99() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordTypeGetType99(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			ANRecordType value = NObject.fromHandle(hValue, true, true, ANRecordType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int ANRecordTypeGetType99(HNObjectByReference rhValue);

	private static native int ANRecordTypeTypeOf(HNObjectByReference rhValue);

}
