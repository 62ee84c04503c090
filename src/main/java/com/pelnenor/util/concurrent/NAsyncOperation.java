/*
 * Presents a native asynchronous operation handle as a Java Future. The static block binds the
 * native functions and registers this class with the type map, so handles of this native type are
 * wrapped as NAsyncOperation. The get methods block in native code on a one-element handle array,
 * then getRaw fetches the result as a native value, converts it to a Java object and disposes the
 * native value. Status queries, error lookup and listener registration each make one native call
 * whose status code goes to NResult.check.
 */
package com.pelnenor.util.concurrent;

import com.pelnenor.event.ChangeListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class NAsyncOperation<V> extends NObject implements Future<V> {

	static {
		Native.register(NAsyncOperation.class, NCore.NATIVE_LIBRARY);
		// Registers a native type query, this class, a factory that wraps a handle with
		// claimHandle false, and the NAsyncStatus class.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAsyncOperationTypeOf(rhValue);
			}
		}, NAsyncOperation.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NAsyncOperation<Object>(handle, false);
			}
		}, NAsyncStatus.class);
	}

	@SuppressWarnings("unchecked")
	public static <V> NAsyncOperation<V> fromHandle(HNObject hAsyncOperation) {
		return (NAsyncOperation<V>) NObject.fromHandle(hAsyncOperation, NAsyncOperation.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAsyncOperationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once the wrapper exists means the finally block releases the handle
			// only if wrapping threw; otherwise the returned NType owns it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	NAsyncOperation(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	@SuppressWarnings("unchecked")
	private V getRaw() throws ExecutionException {
		// A cancelled operation throws CancellationException before the native result is
		// requested.
		if (isCancelled()) {
			throw new CancellationException();
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.checkAll(NResult.checkExecution(NResult.checkUnchecked(NAsyncOperationGetResult(getHandle(), rhValue))));
		HNObject hValue = rhValue.getValue();
		NValue value = null;
		try {
			value = NObject.fromHandle(hValue, NValue.class);
			// The raw handle now belongs to the NValue wrapper. The finally block disposes the
			// wrapper whether or not conversion succeeds, and releases the raw handle only if
			// wrapping failed.
			hValue = null;

			return (V) NValue.toObject(value);
		} finally {
			NObject.unref(hValue);
			if (value != null) {
				value.dispose();
			}
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// mayInterruptIfRunning is ignored and true is always passed to native code. The return
		// value is whatever isCancelled reports afterwards.
		NResult.check(NAsyncOperationCancel(getHandle(), true));
		return isCancelled();
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		HNObjectByReference rhThis = new HNObjectByReference();
		// The wait function takes an array of handles, and this reference serves as an array of
		// length one.
		rhThis.setValue(getHandle());
		IntByReference rResult = new IntByReference();
		NResult.check(NAsyncOperationWaitAny(rhThis, 1, rResult));
		return getRaw();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		HNObjectByReference rhThis = new HNObjectByReference();
		rhThis.setValue(getHandle());
		// A timeout of -1 in the caller's unit passes -1 to native code. Any other value is
		// converted to milliseconds and must fit 0..Integer.MAX_VALUE. Example: 5 SECONDS becomes
		// 5000, and -2 MILLISECONDS throws IllegalArgumentException.
		int timeoutMilliseconds = -1;
		if (timeout != -1) {
			long ms = unit.toMillis(timeout);
			if (ms < 0 || ms > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("timeout is out of range");
			}
			timeoutMilliseconds = (int) ms;
		}
		IntByReference rResult = new IntByReference();
		NResult.check(NAsyncOperationWaitAnyTimed(rhThis, 1, timeoutMilliseconds, rResult));
		int result = rResult.getValue();
		// Index 0 is the only operation in the array; any other value is treated as the wait
		// having timed out.
		if (result != 0) {
			throw new TimeoutException();
		}

		return getRaw();
	}

	public final NAsyncStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAsyncOperationGetStatus(getHandle(), rValue));
		return NAsyncStatus.get(rValue.getValue());
	}

	@Override
	public boolean isDone() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NAsyncOperationIsCompleted(getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public boolean isCancelled() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NAsyncOperationIsCanceled(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isFaulted() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NAsyncOperationIsFaulted(getHandle(), rValue));
		return rValue.getValue();
	}

	public Throwable getError() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAsyncOperationGetError(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The error handle is released in the finally block either way, so the Throwable from
			// NError.get does not take ownership of it.
			return NError.get(hValue);
		} finally {
			NObject.unref(hValue);
		}
	}

	public void addCompletedListener(ChangeListener listener) {
		// Builds a native callback from the listener and this operation for one native call, then
		// frees the local callback handle even if the call fails.
		HNCallback hCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NAsyncOperationAddCompleted(getHandle(), hCompletedCallback));
		} finally {
			NTypes.free(hCompletedCallback);
		}
	}

	public void removeCompletedListener(ChangeListener listener) {
		HNCallback hCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NAsyncOperationRemoveCompleted(getHandle(), hCompletedCallback));
		} finally {
			NTypes.free(hCompletedCallback);
		}
	}

	/**
	 * Each native function returns a status code for NResult and writes its outputs through the
	 * by-reference parameters.
	 */
	private static native int NAsyncOperationAddCompleted(HNObject hThis, HNCallback completed);

	private static native int NAsyncOperationCancel(HNObject hThis, boolean signalCancel);

	private static native int NAsyncOperationGetError(HNObject hThis, HNObjectByReference hError);

	private static native int NAsyncOperationGetResult(HNObject hThis, HNObjectByReference hResult);

	private static native int NAsyncOperationGetStatus(HNObject hThis, IntByReference pStatus);

	private static native int NAsyncOperationIsCanceled(HNObject hThis, BooleanByReference pResult);

	private static native int NAsyncOperationIsCompleted(HNObject hThis, BooleanByReference pResult);

	private static native int NAsyncOperationIsFaulted(HNObject hThis, BooleanByReference pResult);

	private static native int NAsyncOperationRemoveCompleted(HNObject hThis, HNCallback completed);

	private static native int NAsyncOperationTypeOf(HNObjectByReference phType);

	private static native int NAsyncOperationWaitAny(HNObjectByReference operations, int operationCount, IntByReference pIndex);

	private static native int NAsyncOperationWaitAnyTimed(HNObjectByReference operations, int operationCount, int timeoutMilliseconds, IntByReference pIndex);
}
