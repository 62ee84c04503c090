/*
 * Wraps a native event description, exposing its event type, its add, remove and callback
 * add/remove methods, and handler registration on a target object. The static block binds the
 * private native functions and registers a factory so handles of this native type become
 * NEventInfo instances. Each getter calls a native function with an out reference, checks the
 * status before reading it, then wraps the returned handle and releases it if wrapping fails.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NValue;
import com.sun.jna.Native;

import java.util.EventListener;

public final class NEventInfo extends NMemberInfo {

	static {
		// Binds every native method declared in this class to the core library; the static
		// initializer runs this before any of them can be called.
		Native.register(NEventInfo.class, NCore.NATIVE_LIBRARY);

		// Registers the native type lookup together with a factory; instances built through this
		// factory are constructed with claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NEventInfoTypeOf(rhValue);
			}
		}, NEventInfo.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NEventInfo(handle, false);
			}
		});
	}

	/**
	 * After a successful wrap hValue is set to null, so the finally block passes null instead of
	 * releasing the handle now owned by the wrapper; if fromHandle throws, hValue is still set and
	 * the handle is released.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NEventInfoTypeOf(HNObjectByReference rhValue);

	private NEventInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NEventInfoGetEventType(HNObject handle, HNObjectByReference rhValue);

	public NType getEventType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventInfoGetEventType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NEventInfoGetAddMethod(HNObject handle, HNObjectByReference rhValue);

	public NMethodInfo getAddMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventInfoGetAddMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NEventInfoGetAddCallbackMethod(HNObject handle, HNObjectByReference rhValue);

	public NMethodInfo getAddCallbackMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventInfoGetAddCallbackMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NEventInfoGetRemoveMethod(HNObject handle, HNObjectByReference rhValue);

	public NMethodInfo getRemoveMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventInfoGetRemoveMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NEventInfoGetRemoveCallbackMethod(HNObject handle, HNObjectByReference rhValue);

	public NMethodInfo getRemoveCallbackMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventInfoGetRemoveCallbackMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NEventInfoAddHandlerN(HNObject handle, HNObject objectHandle, HNObject handlerHandle);

	/**
	 * Wraps the listener together with the target object into a temporary NValue and hands both
	 * handles to the native side. The wrapper is disposed in finally whether or not registration
	 * succeeds.
	 */
	public void addListener(NObject object, EventListener listener) {
		NValue v = NValue.fromListener(listener, object);
		try {
			NResult.check(NEventInfoAddHandlerN(getHandle(), toHandle(object), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	private static native int NEventInfoRemoveHandlerN(HNObject handle, HNObject objectHandle, HNObject callbackHandle);

	/**
	 * Builds its own wrapper from the listener and object instead of reusing the one made in
	 * addListener, then disposes it the same way.
	 */
	public void removeListener(NObject object, EventListener listener) {
		NValue v = NValue.fromListener(listener, object);
		try {
			NResult.check(NEventInfoRemoveHandlerN(getHandle(), toHandle(object), toHandle(v)));
		} finally {
			v.dispose();
		}
	}
}
