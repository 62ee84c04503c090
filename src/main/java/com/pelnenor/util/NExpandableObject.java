/*
 * Wraps a native object that carries a bag of extended properties. The static block registers the
 * natives and tells NTypeMap to build an NExpandableObject, without claiming the handle, whenever
 * this native type is met, linking it with NPropertyBag. Both getters fetch a handle from native
 * code, wrap it through fromHandle, and release it only if wrapping fails.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Object that exposes a bag of extended properties.
 */
public class NExpandableObject extends NObject implements Cloneable {

	static {
		// Registration has to run before any native method of this class is called, and the class
		// initializer guarantees that.
		Native.register(NExpandableObject.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NExpandableObjectTypeOf(rhValue);
			}
		}, NExpandableObject.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NExpandableObject(handle, false);
			}
		}, NPropertyBag.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NExpandableObjectTypeOf(rhValue));
		// The handle is released in the finally only when fromHandle throws; on success hValue is
		// null by then.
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

	protected NExpandableObject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets extended properties for given object.
	 */
	public NPropertyBag getProperties() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call writes a new property-bag handle into rhValue, and it is wrapped as an
		// NPropertyBag. If the wrapping fails, the finally unrefs the handle.
		NResult.check(NExpandableObjectGetProperties(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPropertyBag value = fromHandle(hValue, true, true, NPropertyBag.class);
			// ownership of the handle passed to the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private native static int NExpandableObjectTypeOf(HNObjectByReference rhValue);

	private native static int NExpandableObjectGetProperties(HNObject hObject, HNObjectByReference rhValue);
}
