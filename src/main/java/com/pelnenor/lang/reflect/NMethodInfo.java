/*
 * Wraps a native method description: its native name, return parameter, parameter list, and
 * invocation against a target object. Three invoke overloads take the arguments as a Java array, a
 * property bag or a string. Each one converts the arguments to a native form, calls the method,
 * wraps the returned handle as an NValue, converts that to a plain Java object, and disposes every
 * temporary in nested finally blocks. Parameters are exposed through a read-only collection
 * created once per instance and backed by the private native getters.
 */
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NMethodInfo extends NMemberInfo {

	static {
		Native.register(NMethodInfo.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMethodInfoTypeOf(rhValue);
			}
		}, NMethodInfo.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NMethodInfo(handle, false);
			}
		}, NParameterInfo.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMethodInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NMethodInfoTypeOf(HNObjectByReference rhValue);

	private NMethodInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int NMethodInfoGetNativeName(HNObject handle, HNStringByReference rhValue);

	/**
	 * The native name is read separately from getName and is freed after conversion in the same
	 * way.
	 */
	public String getNativeName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMethodInfoGetNativeName(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	private static native int NMethodInfoGetReturnParameter(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Ownership of the return-parameter handle passes to the wrapper once fromHandle succeeds;
	 * otherwise finally releases it.
	 */
	public NParameterInfo getReturnParameter() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMethodInfoGetReturnParameter(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NParameterInfo value = NObject.fromHandle(hValue, NParameterInfo.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NMethodInfoInvoke(HNObject handle, HNObject objectHandle, ObjectArray parameters, int parameterCount, HNObjectByReference rhResult);

	/**
	 * Packs the arguments into an ObjectArray whose own length() is passed as the count, so a
	 * two-element array yields a count of 2. Cleanup runs from the inside out: the result wrapper
	 * is disposed after conversion, then a handle left unwrapped is released, and the argument
	 * array is disposed last even if the native call fails.
	 */
	public Object invoke(NObject object, Object[] parameters) {
		ObjectArray parameterArray = new ObjectArray(parameters);
		try {
			HNObjectByReference rhResult = new HNObjectByReference();
			NResult.check(NMethodInfoInvoke(getHandle(), toHandle(object), parameterArray, parameterArray.length(), rhResult));
			HNObject hResult = rhResult.getValue();
			try {
				NValue result = fromHandle(hResult, NValue.class);
				hResult = null;
				try {
					return NValue.toObject(result);
				} finally {
					// The guard skips dispose when no result wrapper exists.
					if (result != null) {
						result.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			parameterArray.dispose();
		}
	}

	private static native int NMethodInfoInvokeWithPropertyBag(HNObject handle, HNObject objectHandle, HNObject parameters, HNObjectByReference rhResult);

	/**
	 * The bag's handle is read directly, so a null bag is rejected up front with a
	 * NullPointerException naming the argument, before any native call.
	 */
	public Object invoke(NObject object, NPropertyBag parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}

		HNObjectByReference rhResult = new HNObjectByReference();
		NResult.check(NMethodInfoInvokeWithPropertyBag(getHandle(), toHandle(object), parameters.getHandle(), rhResult));
		HNObject hResult = rhResult.getValue();
		try {
			NValue result = fromHandle(hResult, NValue.class);
			hResult = null;
			try {
				return NValue.toObject(result);
			} finally {
				if (result != null) {
					result.dispose();
				}
			}
		} finally {
			unref(hResult);
		}
	}

	private static native int NMethodInfoInvokeWithStringN(HNObject handle, HNObject objectHandle, HNString parameters, HNObjectByReference rhResult);

	public Object invoke(NObject object, String parameters) {
		// The string is wrapped as a native string for the call and disposed in the outer finally
		// after the result has been converted.
		NStringWrapper parameterString = new NStringWrapper(parameters);
		try {
			HNObjectByReference rhResult = new HNObjectByReference();
			NResult.check(NMethodInfoInvokeWithStringN(getHandle(), toHandle(object), parameterString.getHandle(), rhResult));
			HNObject hResult = rhResult.getValue();
			try {
				NValue result = fromHandle(hResult, NValue.class);
				hResult = null;
				try {
					return NValue.toObject(result);
				} finally {
					if (result != null) {
						result.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			parameterString.dispose();
		}
	}

	private static native int NMethodInfoGetParameter(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NMethodInfoGetParameterCount(HNObject handle, IntByReference rValue);

	private static native int NMethodInfoGetParameters(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Created once per method wrapper with this object as owner, so getParameters returns the same
	 * collection each time.
	 */
	private final ParameterCollection parameters = new ParameterCollection(this);

	public ParameterCollection getParameters() {
		return parameters;
	}

	/**
	 * Read-only view of the parameters whose hooks forward to the outer class's private natives; a
	 * nested class can reach them because it shares the outer class's access.
	 */
	public static final class ParameterCollection extends NObjectReadOnlyCollection<NParameterInfo> {

		protected ParameterCollection(NMethodInfo owner) {
			super(NParameterInfo.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NMethodInfoGetParameter(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NMethodInfoGetParameterCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NParameterInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NMethodInfoGetParameters(handle, rarhValues, rValueCount);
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

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}
}
