/*
 * Wraps a native property description, a kind of NMemberInfo. Callers can inspect its type,
 * format, default, minimum and maximum values, accessor methods and standard values, and can read,
 * write or reset the property on a given object. The static block binds the private native
 * functions and adds a type query and handle factory to NTypeMap. On reads, each call's int status
 * passes through NResult.check, and value handles become short-lived NValue wrappers that are
 * converted to Java objects and then disposed. Writes run the other way: they build an NValue from
 * the Java value, pass its handle to the native setter, and dispose the wrapper afterwards.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.NStructureReadOnlyCollection;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Map;

/**
 * Describes a property. This class cannot be inherited.
 */
public final class NPropertyInfo extends NMemberInfo {

	static {
		// Binds this class's static native methods to the native library before any of them can
		// run.
		Native.register(NPropertyInfo.class, NCore.NATIVE_LIBRARY);
		// Registers the native type query together with a factory that wraps existing handles
		// using claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPropertyInfoTypeOf(rhValue);
			}
		}, NPropertyInfo.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NPropertyInfo(handle, false);
			}
		});
	}

	/**
	 * Created once per instance with this object as owner, so getStdValues always returns this
	 * same collection.
	 */
	private final StdValueCollection stdValues = new StdValueCollection(this);

	/**
	 * Exposes standard values as Map.Entry<String, Object> read from NNameValuePairData
	 * structures. Count, per-index and bulk-out reads go to native calls, and every other hook
	 * throws UnsupportedOperationException.
	 */
	public static final class StdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		StdValueCollection(NPropertyInfo owner) {
			// A raw class literal cannot carry type arguments, so Map.Entry.class is cast through
			// raw Class to match the generic superclass constructor.
			super((Class<Map.Entry<String, Object>>) (Class) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Marks getAllOutNative as the bulk read to use, because getAllNative throws.
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NPropertyInfoGetStdValue(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int elementCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NPropertyInfoGetStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPropertyInfoGetStdValueCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Once wrapped, hValue is cleared, so the finally block passes the handle to unref only when
	 * fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Constructor of the class.
	 * @param handle Handle to create object from.
	 */
	private NPropertyInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets property type of property info.
	 * @return Property type of property info.
	 */
	public NType getPropertyType() {
		// Uses the same ownership hand-off as nativeTypeOf for the property's type handle.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetPropertyType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The returned string handle is converted to a Java String and then freed in finally, even if
	 * the conversion fails.
	 */
	public String getFormat() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NPropertyInfoGetFormat(getHandle(), rhValue));
		HNString hString = rhValue.getValue();
		try {
			return NTypes.toString(hString);
		} finally {
			NTypes.free(hString);
		}
	}

	/**
	 * Gets the default value.
	 * @return Default value of the property.
	 * @see #getMinValue()
	 * @see #getMaxValue()
	 */
	public Object getDefaultValue() {
		// Wraps the value handle in a temporary NValue, converts it with NValue.toObject, and
		// disposes the wrapper in the inner finally even if conversion throws. The null check
		// covers no wrapper being returned, and the outer finally releases the raw handle only
		// when wrapping failed.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetDefaultValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets a minimum value.
	 * @return Minimum value of the property.
	 * @see #getDefaultValue()
	 * @see #getMaxValue()
	 */
	public Object getMinValue() {
		// Follows the same steps as getDefaultValue, against the minimum-value native call.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets a maximum value.
	 * @return Maximum value of the property.
	 * @see #getDefaultValue()
	 * @see #getMinValue()
	 */
	public Object getMaxValue() {
		// Follows the same steps as getDefaultValue, against the maximum-value native call.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Wraps the getter accessor's handle as an NMethodInfo. hValue is cleared after wrapping, so
	 * unref in finally sees the handle only on failure.
	 */
	public NMethodInfo getGetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetGetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Mirrors getGetMethod for the setter accessor.
	 */
	public NMethodInfo getSetMethod() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetSetMethod(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets standard values.
	 * @return Collection of standard values.
	 * @see #getDefaultValue()
	 */
	public StdValueCollection getStdValues() {
		return stdValues;
	}

	/**
	 * Passes the handle of object to the native getter, then wraps, converts and disposes the
	 * returned value as getDefaultValue does.
	 */
	public Object getValue(NObject object) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetValueN(getHandle(), toHandle(object), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Uses the same native call as getValue(NObject), but converts with toClass(clazz) and an
	 * unchecked cast to E. It returns null without calling toClass when no NValue wrapper comes
	 * back.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <E> E getValue(NObject object, Class<E> clazz) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyInfoGetValueN(getHandle(), toHandle(object), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue value = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return value == null ? null : (E) value.toClass(clazz);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Converts value with NValue.fromObject into a temporary NValue and passes its handle with the
	 * object's handle to the native setter. The temporary is disposed in finally, even when
	 * NResult.check throws for a failed status.
	 */
	public void setValue(NObject object, Object value) {
		NValue v = NValue.fromObject(value);
		try {
			NResult.check(NPropertyInfoSetValueN(getHandle(), toHandle(object), toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Works like setValue(NObject, Object), except the temporary NValue is built from both clazz
	 * and value through NValue.fromClass.
	 */
	public <E> void setValue(NObject object, Class<E> clazz, E value) {
		NValue v = NValue.fromClass(clazz, value);
		try {
			NResult.check(NPropertyInfoSetValueN(getHandle(), toHandle(object), toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Gets whether property can be resetted.
	 * @return {@code true} if property can be resetted; {@code false} otherwise.
	 */
	public boolean canResetValue() {
		// The flag comes back through a BooleanByReference, read only after the status check
		// passes.
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NPropertyInfoCanResetValue(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Resets property for the given object.
	 * @param object Object to reset.
	 */
	public void resetValue(NObject object) {
		// Returns nothing, so a failed reset shows only through what NResult.check raises for the
		// status.
		NResult.check(NPropertyInfoResetValue(getHandle(), toHandle(object)));
	}

	/**
	 * Each returns an int status checked by NResult.check, and outputs are written into the
	 * by-reference arguments.
	 */
	private static native int NPropertyInfoTypeOf(HNObjectByReference rhValue);
	private static native int NPropertyInfoGetPropertyType(HNObject handle, HNObjectByReference rhValue);
	private static native int NPropertyInfoGetFormat(HNObject handle, HNStringByReference rhValue);
	private static native int NPropertyInfoGetDefaultValue(HNObject handle, HNObjectByReference rhValue);
	private static native int NPropertyInfoGetMinValue(HNObject handle, HNObjectByReference rhValue);
	private static native int NPropertyInfoGetMaxValue(HNObject handle, HNObjectByReference rhValue);
	private static native int NPropertyInfoGetGetMethod(HNObject handle, HNObjectByReference rhValue);
	private static native int NPropertyInfoGetSetMethod(HNObject handle, HNObjectByReference rhValue);
	private static native int NPropertyInfoGetValueN(HNObject handle, HNObject hParameters, HNObjectByReference rhValue);
	private static native int NPropertyInfoSetValueN(HNObject handle, HNObject hParameters, HNObject hValue);
	private static native int NPropertyInfoResetValue(HNObject handle, HNObject hObject);
	private static native int NPropertyInfoCanResetValue(HNObject handle, BooleanByReference rValue);
	private static native int NPropertyInfoGetStdValueCount(HNObject handle, IntByReference rValue);
	private static native int NPropertyInfoGetStdValue(HNObject handle, int index, NNameValuePairData value);
	private static native int NPropertyInfoGetStdValues(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

}
