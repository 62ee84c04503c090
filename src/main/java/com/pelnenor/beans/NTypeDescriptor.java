package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Provides read-only descriptions of the public members of a type.
 *
 * @see NMemberDescriptor
 */
public final class NTypeDescriptor {

	private static native int NTypeDescriptorGetDefaultPropertyName(HNObject hObject, HNStringByReference rhName);

	private static native int NTypeDescriptorGetDefaultPropertyNameForType(HNObject hObject, HNStringByReference rhName);

	private static native int NTypeDescriptorGetEvents(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NTypeDescriptorGetEventsForType(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NTypeDescriptorGetMethods(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NTypeDescriptorGetMethodsForType(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NTypeDescriptorGetProperties(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NTypeDescriptorGetPropertiesForType(HNObject hObject, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NTypeDescriptorTypeOf(HNObjectByReference rhValue);

	static {
		// Binds the private native methods of this class to the core library. It runs once, on
		// class initialization, before any of them can be called.
		Native.register(NTypeDescriptor.class, NCore.NATIVE_LIBRARY);
		// Registers the native type lookup for this class and for NMemberDescriptor, so the type
		// map can resolve both to their native type.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NTypeDescriptorTypeOf(rhValue);
			}
		}, NTypeDescriptor.class, NMemberDescriptor.class);
	}

	/**
	 * Returns the native type object for NTypeDescriptor. The caller gets a wrapper that owns the
	 * returned handle.
	 */
	public static com.pelnenor.lang.NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once fromHandle succeeds, the wrapper owns the handle. Clearing hValue stops the
			// finally block from releasing it. If fromHandle throws, the finally block releases
			// the handle instead.
			com.pelnenor.lang.NType value = NObject.fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the method descriptors for all public methods exposed by the target object.
	 *
	 * @param object target object for which to get the method descriptors
	 *
	 * @return a {@code NMethodDescriptor} array containing the public methods exposed by the target object
	 */
	public static NMethodDescriptor[] getMethods(NObject object) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// NResult.check throws before any output is read. On failure there is no array to release.
		NResult.check(NTypeDescriptorGetMethods(NObject.toHandle(object), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			// Ownership of the native handle array passes to the NObjectArray. Clearing arhValues
			// and valueCount keeps the outer finally from releasing the same handles a second
			// time. If this constructor throws, the outer finally releases the raw handles.
			NObjectArray<NMethodDescriptor> values = new NObjectArray<NMethodDescriptor>(NMethodDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				// The Java array is obtained before the inner finally disposes the native array.
				// Any return or exception still runs dispose.
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Returns the method descriptors for all public methods exposed by the target type.
	 *
	 * @param type target type for which to get the method descriptors
	 *
	 * @return a {@code NMethodDescriptor} array containing the public methods exposed by the target type
	 */
	public static NMethodDescriptor[] getMethods(com.pelnenor.lang.NType type) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// Same ownership hand-off as getMethods(NObject), but it queries a type rather than an
		// instance.
		NResult.check(NTypeDescriptorGetMethodsForType(NObject.toHandle(type), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NMethodDescriptor> values = new NObjectArray<NMethodDescriptor>(NMethodDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Returns the property descriptors for all public properties exposed by the target object.
	 *
	 * @param object target object for which to get the property descriptors
	 *
	 * @return a {@code NPropertyDescriptor} array containing the public properties exposed by the target
	 *         object
	 */
	public static NPropertyDescriptor[] getProperties(NObject object) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// Same ownership hand-off as getMethods(NObject).
		NResult.check(NTypeDescriptorGetProperties(NObject.toHandle(object), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NPropertyDescriptor> values = new NObjectArray<NPropertyDescriptor>(NPropertyDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Returns the property descriptors for all public properties exposed by the target type.
	 *
	 * @param type target type for which to get the property descriptors
	 *
	 * @return a {@code NPropertyDescriptor} array containing the public properties exposed by the target
	 *         type
	 */
	public static NPropertyDescriptor[] getProperties(com.pelnenor.lang.NType type) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// Same ownership hand-off as getMethods(NObject), applied to a type.
		NResult.check(NTypeDescriptorGetPropertiesForType(NObject.toHandle(type), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NPropertyDescriptor> values = new NObjectArray<NPropertyDescriptor>(NPropertyDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Returns the name of the default property for the target object.
	 *
	 * @param object target object for which to get the default property name
	 *
	 * @return the default property name
	 */
	public static String getDefaultPropertyName(NObject object) {
		HNStringByReference rhName = new HNStringByReference();
		// The native call allocates the name string. It is converted to a Java String and then
		// freed in the finally block, even if the conversion throws.
		NResult.check(NTypeDescriptorGetDefaultPropertyName(NObject.toHandle(object), rhName));
		HNString hName = rhName.getValue();
		try {
			return NTypes.toString(hName);
		} finally {
			NTypes.free(hName);
		}
	}

	/**
	 * Returns the name of the default property for the target type.
	 *
	 * @param type target type for which to get the default property name
	 *
	 * @return the default property name
	 */
	public static String getDefaultPropertyName(com.pelnenor.lang.NType type) {
		HNStringByReference rhName = new HNStringByReference();
		// Same string ownership as getDefaultPropertyName(NObject).
		NResult.check(NTypeDescriptorGetDefaultPropertyNameForType(NObject.toHandle(type), rhName));
		HNString hName = rhName.getValue();
		try {
			return NTypes.toString(hName);
		} finally {
			NTypes.free(hName);
		}
	}

	/**
	 * Returns the event descriptors for all public events exposed by the target object.
	 *
	 * @param object target object for which to get the event descriptors
	 *
	 * @return an {@code NEventDescriptor} array containing the public events exposed by the target object
	 */
	public static NEventDescriptor[] getEvents(NObject object) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// Same ownership hand-off as getMethods(NObject), producing event descriptors.
		NResult.check(NTypeDescriptorGetEvents(NObject.toHandle(object), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NEventDescriptor> values = new NObjectArray<NEventDescriptor>(NEventDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Returns the event descriptors for all public events exposed by the target type.
	 *
	 * @param type target type for which to get the event descriptors
	 *
	 * @return an {@code NEventDescriptor} array containing the public events exposed by the target type
	 */
	public static NEventDescriptor[] getEvents(com.pelnenor.lang.NType type) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		// Same ownership hand-off as getMethods(NObject), for a type's events.
		NResult.check(NTypeDescriptorGetEventsForType(NObject.toHandle(type), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NEventDescriptor> values = new NObjectArray<NEventDescriptor>(NEventDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

}
