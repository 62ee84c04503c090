package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A plugin known to an NPluginManager. Instances come only from the manager's plugin collection.
 */
public final class NPlugin extends NObject {

	static {
		// Binds every static native method of this class to the core library. It must run before
		// any native call.
		Native.register(NPlugin.class, NCore.NATIVE_LIBRARY);
		// Registers the native type lookup and a factory so that plugin handles can be wrapped as
		// NPlugin objects.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginTypeOf(rhValue);
			}
		}, NPlugin.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPlugin(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPluginTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// ownership of the handle passed to the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NPlugin(HNObject handle, boolean needsRef) {
		super(handle, needsRef);
	}

	private static native int NPluginTypeOf(HNObjectByReference rhValue);

}
