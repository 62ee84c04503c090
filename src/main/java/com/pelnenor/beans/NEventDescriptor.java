package com.pelnenor.beans;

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

/**
 * The {@code NEventDescriptor} class represents an event descriptor.
 */
public class NEventDescriptor extends NMemberDescriptor {

	static {
		// Binds the native methods and registers the type. The factory wraps handles with
		// claimHandle false, so each wrapper takes over the existing reference.
		Native.register(NEventDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NEventDescriptorTypeOf(rhValue);
			}
		}, NEventDescriptor.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NEventDescriptor(handle, false);
			}
		}, NCustomEventDescriptor.class);
	}

	/**
	 * Intended for internal use only.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// If fromHandle throws, hValue is still set and the finally releases the reference handed
		// out by the native call.
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NEventDescriptorTypeOf(HNObjectByReference rhValue);

	protected NEventDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Returns the type of the object that contains event data.
	 * @return The type of the object that contains event data.
	 */
	public final NType getEventType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventDescriptorGetEventType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// The returned NType takes over the handle, so hValue is cleared to keep the finally from
		// releasing it a second time.
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NEventDescriptorGetEventType(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Adds a handler that is called when the event is signaled.
	 * @param object The object of which event should be observed.
	 * @param listener The listener of the event.
	 */
	public final void addListener(NObject object, EventListener listener) {
		// The listener is wrapped together with the observed object into a temporary NValue. That
		// wrapper is disposed even when the native call fails.
		NValue v = NValue.fromListener(listener, object);
		try {
			NResult.check(NEventDescriptorAddHandlerN(getHandle(), toHandle(object), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	private static native int NEventDescriptorAddHandlerN(HNObject handle, HNObject hObject, HNObject hListener);

	/**
	 * Removes a handler that is called when the event is signaled.
	 * @param object The object of which event is observed.
	 * @param listener The listener of the event.
	 */
	public final void removeListener(NObject object, EventListener listener) {
		// A fresh wrapper is built from the same listener and object pair. It does not reuse the
		// one created in addListener.
		NValue v = NValue.fromListener(listener, object);
		try {
			NResult.check(NEventDescriptorRemoveHandlerN(getHandle(), toHandle(object), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	private static native int NEventDescriptorRemoveHandlerN(HNObject handle, HNObject hObject, HNObject hListener);
}
