/*
 * Wraps a native parameter descriptor handle and exposes its parameter type, format string,
 * default, minimum and maximum values, and a read-only list of standard name/value pairs. Each
 * getter calls a private native function bound through JNA and passes its int status to
 * NResult.check. It then turns the returned handle into a Java object and releases the native
 * reference. The static initializer binds those functions and registers this class with NTypeMap,
 * together with a factory that wraps a raw handle as an NParameterDescriptor.
 */
package com.pelnenor.beans;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructureArray;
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

public class NParameterDescriptor extends NDescriptor {

	/**
	 * Read-only view of the descriptor's standard values as Map.Entry<String, Object> items, each
	 * read into an NNameValuePairData structure. Only size, indexed get and the out-pointer bulk
	 * read reach native code. Change notification, the array-filling bulk read and the
	 * object-to-collection transform throw UnsupportedOperationException.
	 */
	public static final class StdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		StdValueCollection(NParameterDescriptor owner) {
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
			// Fills the caller's structure with the pair at index; the Java side makes no bounds
			// check before the native call.
			return NParameterDescriptorGetStdValue(handle, index, value);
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
			// Returning true offers getAllOutNative as the bulk read, which hands back a native
			// array pointer and its count; getAllNative throws instead.
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NParameterDescriptorGetStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NParameterDescriptorGetStdValueCount(handle, rValue);
		}

	}

	static {
		// Binds the private static native methods of this class to NCore.NATIVE_LIBRARY by JNA
		// direct mapping, before any of them can be called.
		Native.register(NParameterDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NParameterDescriptorTypeOf(rhValue);
			}
		}, NParameterDescriptor.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NParameterDescriptor(handle, false);
			}
		}, NCustomParameterDescriptor.class);
	}

	/**
	 * Asks the native library for the type object that describes this descriptor class and wraps
	 * it as an NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the wrapper, so clearing the local keeps the
			// finally block from unreferencing it. If fromHandle throws, the local is still set
			// and the handle is released.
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

	protected NParameterDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final NType getParameterType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterDescriptorGetParameterType(getHandle(), rhValue));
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
		NResult.check(NParameterDescriptorGetFormat(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			// The native string is converted to a Java String and then freed in the finally block,
			// whether or not the conversion succeeds.
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	public final Object getDefaultValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterDescriptorGetDefaultValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			// The NValue exists only to be converted to a plain Java object by NValue.toObject. It
			// is disposed afterwards, even if the conversion throws, and a null wrapper skips
			// disposal.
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
	 * Same handle-ownership and dispose pattern as getDefaultValue, reading the lower bound
	 * instead.
	 */
	public final Object getMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterDescriptorGetMinValue(getHandle(), rhValue));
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
	 * Same pattern as getDefaultValue, reading the upper bound.
	 */
	public final Object getMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterDescriptorGetMaxValue(getHandle(), rhValue));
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

	private static native int NParameterDescriptorGetParameterType(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NParameterDescriptorGetFormat(HNObject handle,
			HNStringByReference rhValue);

	private static native int NParameterDescriptorGetDefaultValue(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NParameterDescriptorGetMinValue(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NParameterDescriptorGetMaxValue(HNObject handle,
			HNObjectByReference rhValue);

	private static native int NParameterDescriptorGetStdValueCount(HNObject handle,
			IntByReference rValue);

	private static native int NParameterDescriptorGetStdValue(HNObject handle, int index,
			NNameValuePairData value);

	private static native int NParameterDescriptorGetStdValues(HNObject handle,
			PointerByReference rarValues, IntByReference rValueCount);

	/**
	 * Fills rhValue with the native type handle; nativeTypeOf and the NTypeMap registration both
	 * call it.
	 */
	private static native int NParameterDescriptorTypeOf(HNObjectByReference rhValue);

}
