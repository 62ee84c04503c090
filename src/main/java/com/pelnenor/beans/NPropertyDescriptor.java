/*
 * Wraps a native property descriptor handle and exposes its type, format, default, minimum and
 * maximum values and a read-only list of standard name/value pairs. It also reads, writes and
 * resets the property's value on a given component object, and attaches value-change listeners to
 * it. Each method calls a private native function bound through JNA and passes its int status to
 * NResult.check. Values cross the boundary as NValue wrappers, which are disposed right after
 * conversion, and returned handles are released unless a wrapper has taken ownership of them.
 */
package com.pelnenor.beans;

import com.pelnenor.event.ChangeListener;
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

public class NPropertyDescriptor extends NMemberDescriptor {

	/**
	 * Read-only view of the property's standard values as Map.Entry<String, Object> items, each
	 * read into an NNameValuePairData structure. Only size, indexed get and the out-pointer bulk
	 * read reach native code; every other override throws UnsupportedOperationException.
	 */
	public static final class StdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		StdValueCollection(NPropertyDescriptor owner) {
			// The raw Class cast is needed because a class literal cannot carry the generic
			// arguments of Map.Entry<String, Object>.
			super((Class) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NPropertyDescriptorGetStdValue(handle, index, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Returning true offers getAllOutNative, which yields a native array pointer and a
			// count, as the bulk read; getAllNative throws instead.
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NPropertyDescriptorGetStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NPropertyDescriptorGetStdValueCount(handle, rValue);
		}
	}

	static {
		// Binds the private static native methods below to NCore.NATIVE_LIBRARY by JNA direct
		// mapping, and then registers the native type query and a handle factory with NTypeMap.
		Native.register(NPropertyDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPropertyDescriptorTypeOf(rhValue);
			}
		}, NPropertyDescriptor.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPropertyDescriptor(handle, false);
			}
		}, NCustomPropertyDescriptor.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing the local after fromHandle hands ownership to the NType, so the finally
			// block releases the handle only if wrapping failed.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Built once per descriptor and returned by getStdValues, so every caller shares the same
	 * view.
	 */
	private final StdValueCollection stdValues = new StdValueCollection(this);

	protected NPropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final NType getPropertyType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorGetPropertyType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public final String getFormat() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NPropertyDescriptorGetFormat(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			// Converted to a Java String, then the native string is freed in the finally block
			// even if conversion throws.
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	public final Object getDefaultValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorGetDefaultValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			// The NValue is only a carrier for NValue.toObject and is disposed afterwards on every
			// path; a null wrapper skips disposal.
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null)
					v.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Same ownership and dispose pattern as getDefaultValue, for the lower bound.
	 */
	public final Object getMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorGetMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null)
					v.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Same pattern as getDefaultValue, for the upper bound.
	 */
	public final Object getMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorGetMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null)
					v.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	public final StdValueCollection getStdValues() {
		return stdValues;
	}

	/**
	 * Reads this property from component, which is passed as a native handle. The resulting NValue
	 * is converted to a plain Java object and disposed; the handle is unreferenced only if
	 * wrapping fails.
	 */
	public final Object getValue(NObject component) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorGetValueN(getHandle(), toHandle(component), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null)
					v.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	@SuppressWarnings("unchecked")
	public final <E> E getValue(NObject component, Class<E> cls) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorGetValueN(getHandle(), toHandle(component), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NObject.fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				// Converts to the requested class through NValue.toClass; the unchecked cast to E
				// relies on toClass returning an instance of cls.
				return (E) v.toClass(cls);
			} finally {
				if (v != null)
					v.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Converts value to an NValue with NValue.fromObject and passes its handle to the native
	 * setter. The wrapper is disposed after the call, whether it succeeds or fails.
	 */
	public final void setValue(NObject component, Object value) {
		NValue v = NValue.fromObject(value);
		try {
			NResult.check(NPropertyDescriptorSetValueN(getHandle(), toHandle(component), toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Like setValue(NObject, Object), but the conversion is driven by the explicit class through
	 * NValue.fromClass rather than by the runtime type of value.
	 */
	public final <E> void setValue(NObject component, Class<E> cls, E value) {
		NValue v = NValue.fromClass(cls, value);
		try {
			NResult.check(NPropertyDescriptorSetValueN(getHandle(), toHandle(component), toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Native query whose answer is returned through a BooleanByReference out-parameter once the
	 * status passes NResult.check.
	 */
	public final boolean canResetValue(NObject component) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NPropertyDescriptorCanResetValue(getHandle(), toHandle(component), rValue));
		return rValue.getValue();
	}

	public final void resetValue(NObject component) {
		NResult.check(NPropertyDescriptorResetValue(getHandle(), toHandle(component)));
	}

	public void addValueChangeListener(NObject component, ChangeListener listener) {
		// Wraps the inherited stateChangedCallback, this descriptor and the listener into a native
		// callback handle for component. The local handle is freed in the finally block once the
		// native add call returns.
		HNCallback hValueChangedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NPropertyDescriptorAddValueChanged(getHandle(), toHandle(component), hValueChangedCallback));
		} finally {
			NTypes.free(hValueChangedCallback);
		}
	}

	public void removeValueChangeListener(NObject component, ChangeListener listener) {
		// Builds a fresh callback from the same three inputs instead of reusing a stored one, so
		// this object keeps no per-listener state between add and remove.
		HNCallback hValueChangedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NPropertyDescriptorRemoveValueChanged(getHandle(), toHandle(component), hValueChangedCallback));
		} finally {
			NTypes.free(hValueChangedCallback);
		}
	}

	private static native int NPropertyDescriptorGetPropertyType(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NPropertyDescriptorGetFormat(HNObject handle,
			HNStringByReference rhValue);

	private static native int NPropertyDescriptorGetDefaultValue(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NPropertyDescriptorGetMinValue(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NPropertyDescriptorGetMaxValue(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NPropertyDescriptorGetStdValueCount(HNObject handle,
			IntByReference rValue);

	private static native int NPropertyDescriptorGetStdValue(HNObject handle, int index,
			NNameValuePairData value);

	private static native int NPropertyDescriptorGetStdValues(HNObject handle,
			PointerByReference rarValues, IntByReference rValueCount);

	private static native int NPropertyDescriptorGetValueN(HNObject handle, HNObject component,
			HNObjectByReference rhValue);

	private static native int NPropertyDescriptorSetValueN(HNObject handle, HNObject component,
			HNObject hValue);

	private static native int NPropertyDescriptorCanResetValue(HNObject handle,
			HNObject component, BooleanByReference rValue);

	private static native int NPropertyDescriptorResetValue(HNObject handle, HNObject component);

	/**
	 * The callback is registered per component, so the same listener can be attached to several
	 * components through separate calls.
	 */
	private static native int NPropertyDescriptorAddValueChanged(HNObject handle,
			HNObject component, HNCallback hValueChangedCallback);

	private static native int NPropertyDescriptorRemoveValueChanged(HNObject handle,
			HNObject component, HNCallback hValueChangedCallback);

	/**
	 * Fills rhValue with the native type handle; nativeTypeOf and the NTypeMap registration both
	 * call it.
	 */
	private static native int NPropertyDescriptorTypeOf(HNObjectByReference rhValue);

}
