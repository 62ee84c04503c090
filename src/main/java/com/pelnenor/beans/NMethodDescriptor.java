/*
 * Wraps a native method descriptor through JNA direct-mapped calls, so Java code can read its
 * return and parameter descriptors and invoke it on a target. Each public call passes the wrapped
 * handle to a native function, checks the returned status with NResult.check, and turns any handle
 * returned through an out-reference into a Java wrapper. Handle ownership follows one pattern.
 * Once a wrapper is built the local handle is set to null, so the finally block hands the handle
 * to unref only when wrapping threw. The three invoke overloads differ only in how arguments are
 * marshalled, and each converts the result to a plain Java object via NValue and then disposes
 * that NValue.
 */
package com.pelnenor.beans;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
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

public class NMethodDescriptor extends NMemberDescriptor {

	/**
	 * Built once per wrapper in the constructor and returned as-is by getParameters, so every
	 * caller shares the same collection object.
	 */
	private final ParameterCollection parameters;

	static {
		// Binds this class's private static native methods to the core library; being in the
		// static initializer, it runs before any of them can be called.
		Native.register(NMethodDescriptor.class, NCore.NATIVE_LIBRARY);
		// Registers this class with NTypeMap: the native type query, a factory that wraps an
		// existing handle with claimHandle false, and the two trailing classes passed along to the
		// same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMethodDescriptorTypeOf(rhValue);
			}
		}, NMethodDescriptor.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMethodDescriptor(handle, false);
			}
		}, NParameterDescriptor.class, NCustomMethodDescriptor.class);
	}

	/**
	 * Asks native code for the method descriptor type and wraps the returned handle as an NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference result = new HNObjectByReference();
		NResult.check(NMethodDescriptorTypeOf(result));
		HNObject hValue = result.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Nulling after a successful wrap keeps the finally block from passing the now-owned
			// handle to unref; if fromHandle throws, hValue is still set and is unref'd.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NMethodDescriptorTypeOf(HNObjectByReference rhValue);

	/**
	 * claimHandle is forwarded unchanged to the base constructor; the factory registered above
	 * passes false.
	 */
	protected NMethodDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		parameters = new ParameterCollection(this);
	}

	/**
	 * Returns the return-value descriptor, with the same wrap-then-null ownership steps as
	 * nativeTypeOf.
	 */
	public final NParameterDescriptor getReturnParameter() {
		HNObjectByReference result = new HNObjectByReference();
		NResult.check(NMethodDescriptorGetReturnParameter(getHandle(), result));
		HNObject hValue = result.getValue();
		try {
			NParameterDescriptor value = NObject.fromHandle(hValue, NParameterDescriptor.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NMethodDescriptorGetReturnParameter(HNObject hObject,
			HNObjectByReference rhValue);

	public final Object invoke(NObject target, Object[] parameters) {
		// Marshals the Java argument array into a native array; the outermost finally disposes it
		// after the call and result conversion, whether or not they throw.
		ObjectArray nativeParameters = new ObjectArray(parameters);
		try {
			HNObjectByReference result = new HNObjectByReference();
			// toHandle(target) supplies the instance to call on; the count is taken from the
			// native array so it matches what was marshalled.
			NResult.check(NMethodDescriptorInvoke(getHandle(), toHandle(target), nativeParameters,
					nativeParameters.length(), result));
			HNObject hResult = result.getValue();
			try {
				NValue value = fromHandle(hResult, NValue.class);
				hResult = null;
				try {
					return NValue.toObject(value);
				} finally {
					// toObject has already produced the return value before this dispose runs; the
					// null check guards dispose when fromHandle gave null.
					if (value != null) {
						value.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			nativeParameters.dispose();
		}
	}

	private static native int NMethodDescriptorInvoke(HNObject hObject, HNObject hThis,
			ObjectArray hParameters, int count, HNObjectByReference rhResult);

	public final Object invoke(NObject target, NPropertyBag parameters) {
		// A null bag is rejected with a NullPointerException naming the argument before any native
		// call is made.
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		HNObjectByReference result = new HNObjectByReference();
		NResult.check(NMethodDescriptorInvokeWithPropertyBag(getHandle(), toHandle(target), parameters.getHandle(), result));
		HNObject hResult = result.getValue();
		try {
			NValue value = fromHandle(hResult, NValue.class);
			hResult = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			unref(hResult);
		}
	}

	private static native int NMethodDescriptorInvokeWithPropertyBag(HNObject hObject, HNObject hThis,
			HNObject hParameters, HNObjectByReference rhResult);

	public final Object invoke(NObject target, String parameters) {
		// The string is wrapped as a native string handle for the call and disposed in the outer
		// finally once the result is converted.
		NStringWrapper nativeParameters = new NStringWrapper(parameters);
		try {
			HNObjectByReference result = new HNObjectByReference();
			NResult.check(NMethodDescriptorInvokeWithStringN(getHandle(), toHandle(target), nativeParameters.getHandle(), result));
			HNObject hResult = result.getValue();
			try {
				NValue value = fromHandle(hResult, NValue.class);
				hResult = null;
				try {
					return NValue.toObject(value);
				} finally {
					if (value != null) {
						value.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			nativeParameters.dispose();
		}
	}

	private static native int NMethodDescriptorInvokeWithStringN(HNObject hObject, HNObject hThis,
			HNString hParameters, HNObjectByReference rhResult);

	public final ParameterCollection getParameters() {
		return parameters;
	}

	/**
	 * Read-only view of the descriptor's parameters; each supported hook forwards to a native call
	 * on the owner's handle, and the hooks with no native counterpart throw
	 * UnsupportedOperationException.
	 */
	public static final class ParameterCollection extends NObjectReadOnlyCollection<NParameterDescriptor> {

		protected ParameterCollection(NMethodDescriptor owner) {
			super(NParameterDescriptor.class, owner);
		}

		@Override
		protected int getNative(HNObject hObject, int index, HNObjectByReference result) {
			return NMethodDescriptorGetParameter(hObject, index, result);
		}

		@Override
		protected int sizeNative(HNObject hObject, IntByReference result) {
			return NMethodDescriptorGetParameterCount(hObject, result);
		}

		/**
		 * Filling a caller-supplied array is not offered here; the native bulk read is exposed
		 * through getAllOutNative instead, which supportsGetAllOut reports as available.
		 */
		@Override
		protected int getAllNative(HNObject hObject, NObjectArray<NParameterDescriptor> values, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject hObject, PointerByReference result, IntByReference valueCount) {
			return NMethodDescriptorGetParameters(hObject, result, valueCount);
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

	/**
	 * Per-index read, count and bulk read used by ParameterCollection; the overrides above return
	 * their status codes unchanged.
	 */
	private static native int NMethodDescriptorGetParameter(HNObject hObject, int index, HNObjectByReference rhValue);
	private static native int NMethodDescriptorGetParameterCount(HNObject hObject, IntByReference rValue);
	private static native int NMethodDescriptorGetParameters(HNObject hObject, PointerByReference rarhValues, IntByReference rValueCount);
}
