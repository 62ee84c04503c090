/*
 * Wraps a native parameter description and exposes its name, type, attributes, format, default,
 * minimum and maximum values, and a read-only list of named standard values. The static block
 * binds the private native functions to NCore.NATIVE_LIBRARY. It also registers the class in
 * NTypeMap with a type query and a factory, so native handles of this type become NParameterInfo
 * objects. Each getter calls one native function with an out-reference and passes the int status
 * to NResult.check. It then converts the returned handle or string and releases whatever native
 * resource it does not hand on.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NAttribute;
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Describes parameter of the method.
 */
public final class NParameterInfo extends NObject {

	static {
		// Binds the static native methods declared at the end of the class, and the static
		// initializer runs this before any of them can be called.
		Native.register(NParameterInfo.class, NCore.NATIVE_LIBRARY);
		// Pairs the native type query with a factory that wraps an existing handle using
		// claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NParameterInfoTypeOf(rhValue);
			}
		}, NParameterInfo.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NParameterInfo(handle, false);
			}
		});
	}

	/**
	 * Built once per instance with this object as owner, so getStdValues returns the same
	 * collection every time.
	 */
	private final StdValueCollection stdValues = new StdValueCollection(this);

	/**
	 * Exposes standard values as Map.Entry<String, Object> items read from native
	 * NNameValuePairData structures. Only the count, per-index and bulk-out reads are wired to
	 * native calls, and the other hooks throw UnsupportedOperationException.
	 */
	public static final class StdValueCollection extends NStructureReadOnlyCollection<Map.Entry<String, Object>, NNameValuePairData> {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		StdValueCollection(NParameterInfo owner) {
			// Map.Entry.class is a raw class literal, so it is cast through raw Class to get the
			// parameterized Class the superclass constructor takes.
			super((Class<Map.Entry<String, Object>>) (Class) Map.Entry.class, NNameValuePairData.class, owner);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameValuePairData value) {
			return NParameterInfoGetStdValue(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> values, int elementCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NParameterInfoGetStdValues(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NParameterInfoGetStdValueCount(handle, rValue);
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
	 * Returns the native NType for this class. Once fromHandle has wrapped the handle, hValue is
	 * set to null, so the finally block hands the handle to unref only when wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterInfoTypeOf(rhValue));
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
	private NParameterInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The native call returns a string handle that this method must free. It is converted to a
	 * Java String and freed in finally, even if the conversion throws.
	 */
	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NParameterInfoGetName(getHandle(), rhValue));
		HNString hString = rhValue.getValue();
		try {
			return NTypes.toString(hString);
		} finally {
			NTypes.free(hString);
		}
	}

	/**
	 * Gets parameter type of parameter info.
	 * @return Parameter type of parameter info.
	 */
	public NType getParameterType() {
		// Uses the same hand-off as nativeTypeOf: the type handle reaches unref only if
		// NObject.fromHandle fails.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterInfoGetParameterType(getHandle(), rhValue));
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
	 * Gets attributes of parameter info.
	 * @return Attributes of parameter info.
	 */
	public EnumSet<NAttribute> getAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NParameterInfoGetAttributes(getHandle(), rValue));
		// NAttribute.getSet turns the single integer from the native call into an EnumSet.
		return NAttribute.getSet(rValue.getValue());
	}

	public String getFormat() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NParameterInfoGetFormat(getHandle(), rhValue));
		HNString hString = rhValue.getValue();
		try {
			return NTypes.toString(hString);
		} finally {
			NTypes.free(hString);
		}
	}

	/**
	 * Gets the default value.
	 * @return Default value of the parameter.
	 * @see #getMinValue()
	 * @see #getMaxValue()
	 */
	public Object getDefaultValue() {
		// Wraps the value handle as a temporary NValue, converts it with NValue.toObject, and
		// disposes the wrapper in the inner finally whether or not conversion succeeds. The null
		// check covers fromHandle returning no wrapper, and the outer finally releases the raw
		// handle only if wrapping threw.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterInfoGetDefaultValue(getHandle(), rhValue));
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
	 * @return Minimum value of the parameter.
	 * @see #getDefaultValue()
	 * @see #getMaxValue()
	 */
	public Object getMinValue() {
		// Follows the same wrap, convert and dispose steps as getDefaultValue, using the
		// minimum-value native call.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterInfoGetMinValue(getHandle(), rhValue));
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
	 * @return Maximum value of the parameter.
	 * @see #getDefaultValue()
	 * @see #getMinValue()
	 */
	public Object getMaxValue() {
		// Follows the same steps as getDefaultValue, using the maximum-value native call.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterInfoGetMaxValue(getHandle(), rhValue));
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
	 * Gets standard values.
	 * @return Collection of standard values.
	 * @see #getDefaultValue()
	 */
	public StdValueCollection getStdValues() {
		return stdValues;
	}

	/**
	 * Each returns an int status that callers pass to NResult.check, and results come back through
	 * the by-reference arguments.
	 */
	private static native int NParameterInfoTypeOf(HNObjectByReference rhValue);
	private static native int NParameterInfoGetName(HNObject handle, HNStringByReference rhValue);
	private static native int NParameterInfoGetParameterType(HNObject handle, HNObjectByReference rhValue);
	private static native int NParameterInfoGetAttributes(HNObject handle, IntByReference rValue);
	private static native int NParameterInfoGetFormat(HNObject handle, HNStringByReference rhValue);
	private static native int NParameterInfoGetDefaultValue(HNObject handle, HNObjectByReference rhValue);
	private static native int NParameterInfoGetMinValue(HNObject handle, HNObjectByReference rhValue);
	private static native int NParameterInfoGetMaxValue(HNObject handle, HNObjectByReference rhValue);
	private static native int NParameterInfoGetStdValueCount(HNObject handle, IntByReference rValue);
	private static native int NParameterInfoGetStdValue(HNObject handle, int index, NNameValuePairData value);
	private static native int NParameterInfoGetStdValues(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
}
