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
 * Transaction template made of AN records. NSubject and CBEFFRecord use it through its handle.
 */
public final class ANTemplate extends NObject {

	static {
		// Binds the native methods before the type map entry below can call them.
		Native.register(ANTemplate.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTemplateTypeOf(rhValue);
			}
		}, ANTemplate.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that come through the type map are wrapped without claiming them.
				return new ANTemplate(handle, false);
			}
		}, ANRecord.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateTypeOf(rhValue));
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

	private ANTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANTemplateTypeOf(HNObjectByReference rhValue);

}
