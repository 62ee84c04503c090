/*
 * Wraps a native biometric engine handle and exposes its operations and settings to Java through
 * JNA direct-mapped native functions. Most operations come in up to three forms: a blocking call
 * that checks the native result code and converts its out value, an Async form that wraps a
 * returned operation handle as NAsyncOperation, and a form that registers a CompletionHandler and
 * attachment on that same kind of operation handle. Every method that receives a new native handle
 * follows one ownership pattern: a disposeValue flag stays true until a Java wrapper or a handler
 * registration has taken the handle, and a finally block unrefs the handle otherwise. Engine
 * settings are read and written by dotted property name through the inherited getProperty and
 * setProperty. The static initializer binds the natives and registers the type mapping during
 * class initialization, before any instance can be built.
 */
package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.concurrent.NAsyncOperation;
import com.pelnenor.util.concurrent.NCompletionHandler;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

public class NBiometricEngine extends NObject {

	static {
		// Binds the private static native methods declared at the end of this class to the library
		// given by NBiometrics.NATIVE_LIBRARY. Because this runs in the static initializer, the
		// binding is in place before create() or any other native call can execute.
		Native.register(NBiometricEngine.class, NBiometrics.NATIVE_LIBRARY);
		// Maps the native engine type to this class, so handles of that type are wrapped as
		// NBiometricEngine. The factory passes claimHandle false for handles it receives.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Returns the native result code unchanged to whoever calls typeOf, rather than
				// checking it here; the descriptor handle comes back through rhValue.
				return NBiometricEngineTypeOf(rhValue);
			}
		}, NBiometricEngine.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricEngine(handle, false);
			}
		}, NSubject.class, NBiometricTask.class, NBiometricEngineTypes.class);
	}

	/**
	 * Creates a new native engine and returns its raw handle for the public constructor, which
	 * claims it. The result code passes through NResult.check before the handle is read from the
	 * out reference.
	 */
	private static HNObject create() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Returns the native type descriptor of the engine as an NType. If fromHandle throws,
	 * disposeValue is still true and the finally block unrefs the descriptor handle; once
	 * fromHandle returns, the flag is cleared and the NType wrapper holds that reference instead,
	 * so the handle is never released twice.
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineTypeOf(rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NType value = fromHandle(hValue, true, true, NType.class);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Wraps a handle the caller already holds; claimHandle is forwarded to NObject unchanged.
	 */
	protected NBiometricEngine(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The only public constructor. It passes a handle fresh from create() with claimHandle true.
	 * The type map factory passes false.
	 */
	public NBiometricEngine() {
		this(create(), true);
	}

	/**
	 * Runs native initialization on the calling thread and returns nothing; a failing result code
	 * goes to NResult.check.
	 */
	public final void initialize() {
		NResult.check(NBiometricEngineInitialize(getHandle()));
	}

	/**
	 * Starts initialization through the native async entry point and wraps the operation handle as
	 * NAsyncOperation<Void>, since no value is produced. The handle is unref'd only if
	 * NAsyncOperation.fromHandle throws; after that the wrapper owns it.
	 */
	public final NAsyncOperation<Void> initializeAsync() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineInitializeAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<Void> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Single-subject form; passes null as otherSubject to the three-argument overload.
	 */
	public final NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject) {
		return createTask(operations, subject, null);
	}

	/**
	 * Builds a task object for later use with performTask. operations is required and is packed
	 * into one int by NTypes.getValue; subject and otherSubject go through toHandle and are not
	 * null-checked here, unlike the other subject-taking methods. Example: createTask(ops, s)
	 * reaches this overload with otherSubject null, so the native call receives toHandle(null) as
	 * its other subject. If wrapping the new task handle throws, the finally block unrefs it.
	 */
	public final NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject, NSubject otherSubject) {
		if (operations == null) throw new NullPointerException("operations");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTask(getHandle(), NTypes.getValue(operations), toHandle(subject), toHandle(otherSubject), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NBiometricTask value = fromHandle(hValue, NBiometricTask.class);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Runs a task from createTask on the calling thread; a null task is rejected before any native
	 * call, and only the result code comes back.
	 */
	public final void performTask(NBiometricTask biometricTask) {
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		NResult.check(NBiometricEnginePerformTask(getHandle(), biometricTask.getHandle()));
	}

	/**
	 * Starts the same work as performTask through the async entry point; the operation is typed
	 * with NBiometricTask, so its result is a task object rather than a status.
	 */
	public final NAsyncOperation<NBiometricTask> performTaskAsync(NBiometricTask biometricTask) {
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEnginePerformTaskAsync(getHandle(), biometricTask.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricTask> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback form of performTaskAsync: the same native async call, but the operation handle is
	 * passed to NCompletionHandler.register with the attachment and handler instead of being
	 * returned. disposeValue is cleared only after register returns, so a throwing register leaves
	 * the handle to be unref'd in finally. Only biometricTask is null-checked here.
	 */
	public final <A> void performTask(NBiometricTask biometricTask, A attachment, CompletionHandler<NBiometricTask, ? super A> handler) {
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEnginePerformTaskAsync(getHandle(), biometricTask.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricTask, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Enrolls without duplicate checking by delegating with checkForDuplicates set to false.
	 */
	public final NBiometricStatus enroll(NSubject subject) {
		return enroll(subject, false);
	}

	/**
	 * Synchronous enroll: the native call writes an int status code into rResult, which
	 * NBiometricStatus.get maps to the enum value returned. checkForDuplicates is passed straight
	 * through to the native call.
	 */
	public final NBiometricStatus enroll(NSubject subject, boolean checkForDuplicates) {
		if (subject == null) throw new NullPointerException("subject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineEnroll(getHandle(), subject.getHandle(), checkForDuplicates, rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async overload that, like enroll(NSubject), passes false for checkForDuplicates.
	 */
	public final NAsyncOperation<NBiometricStatus> enrollAsync(NSubject subject) {
		return enrollAsync(subject, false);
	}

	/**
	 * Same native enroll started through the async entry point; the status arrives through the
	 * NAsyncOperation instead of through rResult. Handle cleanup follows the same disposeValue
	 * rule as initializeAsync.
	 */
	public final NAsyncOperation<NBiometricStatus> enrollAsync(NSubject subject, boolean checkForDuplicates) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineEnrollAsync(getHandle(), subject.getHandle(), checkForDuplicates, rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback form with checkForDuplicates false; delegates to the four-argument overload below.
	 */
	public final <A> void enroll(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		enroll(subject, false, attachment, handler);
	}

	/**
	 * Registers handler and attachment on the enroll operation handle rather than returning it;
	 * the handle is unref'd only if register throws.
	 */
	public final <A> void enroll(NSubject subject, boolean checkForDuplicates, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineEnrollAsync(getHandle(), subject.getHandle(), checkForDuplicates, rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Blocking template creation for one subject; the native int status is mapped through
	 * NBiometricStatus.get, the same way as enroll.
	 */
	public final NBiometricStatus createTemplate(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineCreateTemplate(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async counterpart of createTemplate; the returned operation yields an NBiometricStatus.
	 */
	public final NAsyncOperation<NBiometricStatus> createTemplateAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTemplateAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback counterpart; uses the same native async entry point as createTemplateAsync and
	 * hands its operation handle to NCompletionHandler.register.
	 */
	public final <A> void createTemplate(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTemplateAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Blocking identify for one subject; null is rejected before the native call and the int
	 * status is mapped via NBiometricStatus.get.
	 */
	public final NBiometricStatus identify(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineIdentify(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async identify; the operation handle is wrapped, or unref'd if wrapping throws.
	 */
	public final NAsyncOperation<NBiometricStatus> identifyAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineIdentifyAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback identify; shares the native async entry point with identifyAsync.
	 */
	public final <A> void identify(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineIdentifyAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Single-subject verify goes to the native Verify entry; the two-subject overloads further
	 * down use a different native function.
	 */
	public final NBiometricStatus verify(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineVerify(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async form of single-subject verify, backed by NBiometricEngineVerifyAsync.
	 */
	public final NAsyncOperation<NBiometricStatus> verifyAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback form of single-subject verify; the operation handle goes to
	 * NCompletionHandler.register.
	 */
	public final <A> void verify(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Two-subject overload: both subjects are required and are passed to the VerifyOffline native
	 * function instead of Verify, so the overload chosen decides which native path runs. Example:
	 * verify(a) calls NBiometricEngineVerify, while verify(a, b) calls
	 * NBiometricEngineVerifyOffline.
	 */
	public final NBiometricStatus verify(NSubject subject, NSubject otherSubject) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineVerifyOffline(getHandle(), subject.getHandle(), otherSubject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async two-subject verify; both subjects are checked for null before the native call starts.
	 */
	public final NAsyncOperation<NBiometricStatus> verifyAsync(NSubject subject, NSubject otherSubject) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyOfflineAsync(getHandle(), subject.getHandle(), otherSubject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback two-subject verify, built on NBiometricEngineVerifyOfflineAsync like
	 * verifyAsync(subject, otherSubject).
	 */
	public final <A> void verify(NSubject subject, NSubject otherSubject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyOfflineAsync(getHandle(), subject.getHandle(), otherSubject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Deletes by string id. The Java string is wrapped in an NStringWrapper whose handle is passed
	 * as the native HNString; the finally block disposes the wrapper after the status is computed,
	 * whether or not NResult.check succeeds. subjectId is not null-checked here, unlike
	 * deleteAsync, so null goes straight into the NStringWrapper constructor.
	 */
	public final NBiometricStatus delete(String subjectId) {
		final IntByReference rResult = new IntByReference();
		final NStringWrapper hSubjectId = new NStringWrapper(subjectId);
		try {
			NResult.check(NBiometricEngineDelete(getHandle(), hSubjectId.getHandle(), rResult));
			return NBiometricStatus.get(rResult.getValue());
		} finally {
			hSubjectId.dispose();
		}
	}

	/**
	 * The outer finally disposes the string wrapper once the native call and wrapping are done,
	 * even on success, so the returned operation outlives the wrapper; the inner finally unrefs
	 * the operation handle only when wrapping fails. The two cleanups are independent, so a
	 * failure in one path still runs the other.
	 */
	public final NAsyncOperation<NBiometricStatus> deleteAsync(String subjectId) {
		if (subjectId == null) throw new NullPointerException("subjectId");
		final NStringWrapper hSubjectId = new NStringWrapper(subjectId);
		try {
			final HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NBiometricEngineDeleteAsync(getHandle(), hSubjectId.getHandle(), rhValue));
			final HNObject hValue = rhValue.getValue();
			boolean disposeValue = true;
			try {
				final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
				disposeValue = false;
				return value;
			} finally {
				if (disposeValue) unref(hValue);
			}
		} finally {
			hSubjectId.dispose();
		}
	}

	/**
	 * Same nesting as deleteAsync: the operation handle goes to NCompletionHandler.register, and
	 * the string wrapper is disposed before this method returns, regardless of outcome.
	 */
	public final <A> void delete(String subjectId, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subjectId == null) throw new NullPointerException("subjectId");
		final NStringWrapper hSubjectId = new NStringWrapper(subjectId);
		try {
			final HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NBiometricEngineDeleteAsync(getHandle(), hSubjectId.getHandle(), rhValue));
			final HNObject hValue = rhValue.getValue();
			boolean disposeValue = true;
			try {
				NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
				disposeValue = false;
			} finally {
				if (disposeValue) unref(hValue);
			}
		} finally {
			hSubjectId.dispose();
		}
	}

	/**
	 * Runs the native clear on the calling thread; it takes no subject, so nothing is
	 * null-checked, and the int status is mapped through NBiometricStatus.get.
	 */
	public final NBiometricStatus clear() {
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineClear(getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async clear; like every Async form here, the operation handle is unref'd only if wrapping it
	 * throws.
	 */
	public final NAsyncOperation<NBiometricStatus> clearAsync() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineClearAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback clear; handler and attachment are registered on the operation handle from
	 * NBiometricEngineClearAsync.
	 */
	public final <A> void clear(A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineClearAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Passes the subject to the native Get and returns the mapped status; the subject must not be
	 * null.
	 */
	public final NBiometricStatus get(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineGet(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async Get; returns an operation whose result is an NBiometricStatus.
	 */
	public final NAsyncOperation<NBiometricStatus> getAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback Get, sharing the native async entry point with getAsync.
	 */
	public final <A> void get(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Passes the subject to the native Update and maps the int result to NBiometricStatus.
	 */
	public final NBiometricStatus update(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineUpdate(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async Update; the subject is required and the operation handle follows the usual
	 * disposeValue rule.
	 */
	public final NAsyncOperation<NBiometricStatus> updateAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineUpdateAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback Update; registers handler and attachment on the operation from
	 * NBiometricEngineUpdateAsync.
	 */
	public final <A> void update(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineUpdateAsync(getHandle(), subject.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NBiometricStatus, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Returns the raw int the native call writes, with no enum mapping, unlike the
	 * status-returning methods.
	 */
	public final int getCount() {
		final IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineGetCount(getHandle(), rResult));
		return rResult.getValue();
	}

	/**
	 * Async count; typed as Integer, so a handler or get call receives a boxed value.
	 */
	public final NAsyncOperation<Integer> getCountAsync() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetCountAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<Integer> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback count; the handler is typed for Integer results.
	 */
	public final <A> void getCount(A attachment, CompletionHandler<Integer, ? super A> handler) {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetCountAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<Integer, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Fetches all ids as a native string array plus count. Ownership moves to the StringArray
	 * wrapper: once its constructor returns, arhValues and valueCount are reset to null and 0, so
	 * the outer finally passes freeStringArray nothing to free, while the inner finally disposes
	 * the wrapper after getObjectArray has built the returned Java array. If the constructor
	 * throws, the outer finally frees the raw array with its original count. Example: the native
	 * side reports 3 ids; a failing constructor leads to freeStringArray(pointer, 3), a working
	 * one to freeStringArray(null, 0).
	 */
	public final String[] listIds() {
		final PointerByReference rarhValues = new PointerByReference();
		final IntByReference rValueCount = new IntByReference();
		NResult.check(NBiometricEngineListIds(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			final StringArray values = new StringArray(arhValues, valueCount, true, true);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NTypes.freeStringArray(arhValues, valueCount);
		}
	}

	/**
	 * Async form of listIds; the operation is typed String[], and no raw array handling happens in
	 * this method.
	 */
	public final NAsyncOperation<String[]> listIdsAsync() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListIdsAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<String[]> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback form of listIds; the handler is typed for a String[] result.
	 */
	public final <A> void listIds(A attachment, CompletionHandler<String[], ? super A> handler) {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListIdsAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<String[], A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Same ownership hand-off as listIds, but with object handles: NObjectArray takes the pointer
	 * and count, after which the locals are cleared so unrefArray in the outer finally releases
	 * the handles only if the NObjectArray constructor failed. Example: with 2 subjects and a
	 * throwing constructor, unrefArray(pointer, 2) runs; otherwise unrefArray(null, 0) runs after
	 * values has been disposed.
	 */
	public final NSubject[] list() {
		final PointerByReference rarhValues = new PointerByReference();
		final IntByReference rValueCount = new IntByReference();
		NResult.check(NBiometricEngineList(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			final NObjectArray<NSubject> values = new NObjectArray<NSubject>(NSubject.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Async form of list; the operation is typed NSubject[].
	 */
	public final NAsyncOperation<NSubject[]> listAsync() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NSubject[]> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback form of list; the handler receives an NSubject[].
	 */
	public final <A> void list(A attachment, CompletionHandler<NSubject[], ? super A> handler) {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListAsync(getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NSubject[], A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Runs face detection on an image and wraps the resulting handle as NFace through fromHandle;
	 * the image is required, and the new handle is unref'd if wrapping fails.
	 */
	public final NFace detectFaces(NImage image) {
		if (image == null) throw new NullPointerException("image");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFaces(getHandle(), image.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NFace value = fromHandle(hValue, NFace.class);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Async face detection; the operation is typed NFace.
	 */
	public final NAsyncOperation<NFace> detectFacesAsync(NImage image) {
		if (image == null) throw new NullPointerException("image");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFacesAsync(getHandle(), image.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			final NAsyncOperation<NFace> value = NAsyncOperation.fromHandle(hValue);
			disposeValue = false;
			return value;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * Callback face detection, using the same native async function as detectFacesAsync.
	 */
	public final <A> void detectFaces(NImage image, A attachment, CompletionHandler<NFace, ? super A> handler) {
		if (image == null) throw new NullPointerException("image");
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFacesAsync(getHandle(), image.getHandle(), rhValue));
		final HNObject hValue = rhValue.getValue();
		boolean disposeValue = true;
		try {
			NCompletionHandler.<NFace, A>register(hValue, attachment, handler);
			disposeValue = false;
		} finally {
			if (disposeValue) unref(hValue);
		}
	}

	/**
	 * The Timeout property is held in native duration form; NTypes.toDuration converts it to the
	 * long returned here, and setTimeout applies the inverse NTypes.toNativeDuration, so both
	 * directions must change together.
	 */
	public final long getTimeout() {
		return NTypes.toDuration(getProperty("Timeout", Long.class));
	}

	public final void setTimeout(long value) {
		setProperty("Timeout", Long.class, NTypes.toNativeDuration(value));
	}

	/**
	 * Integer property read by name; the boxed value is auto-unboxed on return, so a null from
	 * getProperty would throw NullPointerException here. The same holds for every getter below
	 * that returns a primitive.
	 */
	public final int getMaximalThreadCount() {
		return getProperty("MaximalThreadCount", Integer.class);
	}

	/**
	 * Writes the same MaximalThreadCount name the getter reads; the int is boxed and passed with
	 * Integer.class as its value class.
	 */
	public final void setMaximalThreadCount(int value) {
		setProperty("MaximalThreadCount", Integer.class, value);
	}

	/**
	 * Object-valued property, returned as the NBiographicDataSchema that getProperty produces with
	 * no further conversion in this class.
	 */
	public final NBiographicDataSchema getBiographicDataSchema() {
		return getProperty("BiographicDataSchema", NBiographicDataSchema.class);
	}

	public final void setBiographicDataSchema(NBiographicDataSchema value) {
		setProperty("BiographicDataSchema", NBiographicDataSchema.class, value);
	}

	public final String getSelectedGalleryId() {
		return getProperty("SelectedGalleryId", String.class);
	}

	/**
	 * Plain String property; the value is passed through without any check in Java.
	 */
	public final void setSelectedGalleryId(String value) {
		setProperty("SelectedGalleryId", String.class, value);
	}

	/**
	 * Read side of the BiometricTemplateFormat property.
	 */
	public final BiometricTemplateFormat getBiometricTemplateFormat() {
		return getProperty("BiometricTemplateFormat", BiometricTemplateFormat.class);
	}

	/**
	 * Writes the same BiometricTemplateFormat property read above. This method shares its name
	 * with the Fingers.TemplateSize setter further down, and Java overload resolution picks
	 * between them by argument type, BiometricTemplateFormat versus NTemplateSize.
	 */
	public final void setFingersTemplateSize(BiometricTemplateFormat value) {
		setProperty("BiometricTemplateFormat", BiometricTemplateFormat.class, value);
	}

	/**
	 * The Fingers. prefixed names below form one group; each getter and setter pair uses the
	 * identical name string and value class, and the name string alone selects the native
	 * property.
	 */
	public final boolean isFingersDeterminePatternClass() {
		return getProperty("Fingers.DeterminePatternClass", Boolean.class);
	}

	public final void setFingersDeterminePatternClass(boolean value) {
		setProperty("Fingers.DeterminePatternClass", Boolean.class, value);
	}

	/**
	 * The method name writes NFIQ in capitals while the property string is Fingers.CalculateNfiq;
	 * only the string reaches the native side.
	 */
	public final boolean isFingersCalculateNFIQ() {
		return getProperty("Fingers.CalculateNfiq", Boolean.class);
	}

	public final void setFingersCalculateNFIQ(boolean value) {
		setProperty("Fingers.CalculateNfiq", Boolean.class, value);
	}

	public final boolean isFingersFastExtraction() {
		return getProperty("Fingers.FastExtraction", Boolean.class);
	}

	public final void setFingersFastExtraction(boolean value) {
		setProperty("Fingers.FastExtraction", Boolean.class, value);
	}

	public final NTemplateSize getFingersTemplateSize() {
		return getProperty("Fingers.TemplateSize", NTemplateSize.class);
	}

	public final void setFingersTemplateSize(NTemplateSize value) {
		setProperty("Fingers.TemplateSize", NTemplateSize.class, value);
	}

	/**
	 * Byte-valued thresholds use Java's signed byte, range -128 to 127, boxed as Byte for
	 * getProperty and setProperty; no widening or range check happens here.
	 */
	public final byte getFingersQualityThreshold() {
		return getProperty("Fingers.QualityThreshold", Byte.class);
	}

	public final void setFingersQualityThreshold(byte value) {
		setProperty("Fingers.QualityThreshold", Byte.class, value);
	}

	public final boolean isFingersReturnBinarizedImage() {
		return getProperty("Fingers.ReturnBinarizedImage", Boolean.class);
	}

	public final void setFingersReturnBinarizedImage(boolean value) {
		setProperty("Fingers.ReturnBinarizedImage", Boolean.class, value);
	}

	public final boolean isFingersReturnRidgeSkeletonImage() {
		return getProperty("Fingers.ReturnRidgeSkeletonImage", Boolean.class);
	}

	public final void setFingersReturnRidgeSkeletonImage(boolean value) {
		setProperty("Fingers.ReturnRidgeSkeletonImage", Boolean.class, value);
	}

	/**
	 * Integer property passed as-is in both directions.
	 */
	public final int getFingersMinimalMinutiaCount() {
		return getProperty("Fingers.MinimalMinutiaCount", Integer.class);
	}

	public final void setFingersMinimalMinutiaCount(int value) {
		setProperty("Fingers.MinimalMinutiaCount", Integer.class, value);
	}

	/**
	 * Float property passed boxed as Float, with no unit conversion, unlike Timeout.
	 */
	public final float getFingersMaximalRotation() {
		return getProperty("Fingers.MaximalRotation", Float.class);
	}

	public final void setFingersMaximalRotation(float value) {
		setProperty("Fingers.MaximalRotation", Float.class, value);
	}

	/**
	 * Enum-valued property: the NMatchingSpeed class argument tells getProperty which type to
	 * produce.
	 */
	public final NMatchingSpeed getFingersMatchingSpeed() {
		return getProperty("Fingers.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setFingersMatchingSpeed(NMatchingSpeed value) {
		setProperty("Fingers.MatchingSpeed", NMatchingSpeed.class, value);
	}

	/**
	 * The Faces. prefixed block follows the same getter and setter pattern as Fingers.
	 */
	public final boolean isFacesCreateThumbnailImage() {
		return getProperty("Faces.CreateThumbnailImage", Boolean.class);
	}

	public final void setFacesCreateThumbnailImage(boolean value) {
		setProperty("Faces.CreateThumbnailImage", Boolean.class, value);
	}

	public final int getFacesThumbnailImageWidth() {
		return getProperty("Faces.ThumbnailImageWidth", Integer.class);
	}

	public final void setFacesThumbnailImageWidth(int value) {
		setProperty("Faces.ThumbnailImageWidth", Integer.class, value);
	}

	public final int getFacesMinimalInterOcularDistance() {
		return getProperty("Faces.MinimalInterOcularDistance", Integer.class);
	}

	public final void setFacesMinimalInterOcularDistance(int value) {
		setProperty("Faces.MinimalInterOcularDistance", Integer.class, value);
	}

	public final byte getFacesConfidenceThreshold() {
		return getProperty("Faces.ConfidenceThreshold", Byte.class);
	}

	public final void setFacesConfidenceThreshold(byte value) {
		setProperty("Faces.ConfidenceThreshold", Byte.class, value);
	}

	public final float getFacesMaximalRoll() {
		return getProperty("Faces.MaximalRoll", Float.class);
	}

	public final void setFacesMaximalRoll(float value) {
		setProperty("Faces.MaximalRoll", Float.class, value);
	}

	public final float getFacesMaximalYaw() {
		return getProperty("Faces.MaximalYaw", Float.class);
	}

	public final void setFacesMaximalYaw(float value) {
		setProperty("Faces.MaximalYaw", Float.class, value);
	}

	public final boolean isFacesDetectAllFeaturePoints() {
		return getProperty("Faces.DetectAllFeaturePoints", Boolean.class);
	}

	public final void setFacesDetectAllFeaturePoints(boolean value) {
		setProperty("Faces.DetectAllFeaturePoints", Boolean.class, value);
	}

	public final boolean isFacesDetectBaseFeaturePoints() {
		return getProperty("Faces.DetectBaseFeaturePoints", Boolean.class);
	}

	public final void setFacesDetectBaseFeaturePoints(boolean value) {
		setProperty("Faces.DetectBaseFeaturePoints", Boolean.class, value);
	}

	public final boolean isFacesDetermineGender() {
		return getProperty("Faces.DetermineGender", Boolean.class);
	}

	public final void setFacesDetermineGender(boolean value) {
		setProperty("Faces.DetermineGender", Boolean.class, value);
	}

	public final boolean isFacesDetectProperties() {
		return getProperty("Faces.DetectProperties", Boolean.class);
	}

	public final void setFacesDetectProperties(boolean value) {
		setProperty("Faces.DetectProperties", Boolean.class, value);
	}

	public final boolean isFacesRecognizeExpression() {
		return getProperty("Faces.RecognizeExpression", Boolean.class);
	}

	public final void setFacesRecognizeExpression(boolean value) {
		setProperty("Faces.RecognizeExpression", Boolean.class, value);
	}

	/**
	 * From here the pairs interleave: the RecognizeEmotion getter and setter bracket the
	 * DetermineAge pair, and each method still targets only its own name string.
	 */
	public final boolean isFacesRecognizeEmotion() {
		return getProperty("Faces.RecognizeEmotion", Boolean.class);
	}

	public final void setFacesDetermineAge(boolean value) {
		setProperty("Faces.DetermineAge", Boolean.class, value);
	}

	public final boolean isFacesDetermineAge() {
		return getProperty("Faces.DetermineAge", Boolean.class);
	}

	public final void setFacesRecognizeEmotion(boolean value) {
		setProperty("Faces.RecognizeEmotion", Boolean.class, value);
	}

	public final NTemplateSize getFacesTemplateSize() {
		return getProperty("Faces.TemplateSize", NTemplateSize.class);
	}

	public final void setFacesTemplateSize(NTemplateSize value) {
		setProperty("Faces.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getFacesQualityThreshold() {
		return getProperty("Faces.QualityThreshold", Byte.class);
	}

	public final void setFacesQualityThreshold(byte value) {
		setProperty("Faces.QualityThreshold", Byte.class, value);
	}

	/**
	 * The LivenessThreshold and LivenessMode pairs are interleaved the same way; the Byte
	 * threshold and the NLivenessMode mode are separate native properties.
	 */
	public final byte getFacesLivenessThreshold() {
		return getProperty("Faces.LivenessThreshold", Byte.class);
	}

	public final void setFacesLivenessMode(NLivenessMode value) {
		setProperty("Faces.LivenessMode", NLivenessMode.class, value);
	}

	public final NLivenessMode getFacesLivenessMode() {
		return getProperty("Faces.LivenessMode", NLivenessMode.class);
	}

	public final void setFacesLivenessThreshold(byte value) {
		setProperty("Faces.LivenessThreshold", Byte.class, value);
	}

	/**
	 * Integer property passed as-is; unlike getTimeout it does not go through NTypes.toDuration.
	 */
	public final int getFacesLivenessBlinkTimeout() {
		return getProperty("Faces.LivenessBlinkTimeout", Integer.class);
	}

	public final void setFacesLivenessBlinkTimeout(int value) {
		setProperty("Faces.LivenessBlinkTimeout", Integer.class, value);
	}

	public final NMatchingSpeed getFacesMatchingSpeed() {
		return getProperty("Faces.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setFacesMatchingSpeed(NMatchingSpeed value) {
		setProperty("Faces.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final int getFacesTokenImageWidth() {
		return getProperty("Faces.TokenImageWidth", Integer.class);
	}

	public final void setFacesTokenImageWidth(int value) {
		setProperty("Faces.TokenImageWidth", Integer.class, value);
	}

	public final byte getFacesTokenQualityThreshold() {
		return getProperty("Faces.TokenQualityThreshold", Byte.class);
	}

	public final void setFacesTokenQualityThreshold(byte value) {
		setProperty("Faces.TokenQualityThreshold", Byte.class, value);
	}

	/**
	 * The thresholds below share the Byte form and the signed byte range noted for
	 * Fingers.QualityThreshold.
	 */
	public final byte getFacesSharpnessThreshold() {
		return getProperty("Faces.SharpnessThreshold", Byte.class);
	}

	public final void setFacesSharpnessThreshold(byte value) {
		setProperty("Faces.SharpnessThreshold", Byte.class, value);
	}

	public final byte getFacesBackgroundUniformityThreshold() {
		return getProperty("Faces.BackgroundUniformityThreshold", Byte.class);
	}

	public final void setFacesBackgroundUniformityThreshold(byte value) {
		setProperty("Faces.BackgroundUniformityThreshold", Byte.class, value);
	}

	public final byte getFacesGrayscaleDensityThreshold() {
		return getProperty("Faces.GrayscaleDensityThreshold", Byte.class);
	}

	public final void setFacesGrayscaleDensityThreshold(byte value) {
		setProperty("Faces.GrayscaleDensityThreshold", Byte.class, value);
	}

	/**
	 * Boolean property; the getter unboxes, so it relies on getProperty returning a non-null
	 * value.
	 */
	public final boolean isFacesCheckIcaoCompliance() {
		return getProperty("Faces.CheckIcaoCompliance", Boolean.class);
	}

	public final void setFacesCheckIcaoCompliance(boolean value) {
		setProperty("Faces.CheckIcaoCompliance", Boolean.class, value);
	}

	/**
	 * The Irises. block repeats the Fingers. pattern: a fast extraction flag, template size, byte
	 * quality threshold, matching speed and a float maximal rotation.
	 */
	public final boolean isIrisesFastExtraction() {
		return getProperty("Irises.FastExtraction", Boolean.class);
	}

	public final void setIrisesFastExtraction(boolean value) {
		setProperty("Irises.FastExtraction", Boolean.class, value);
	}

	public final NTemplateSize getIrisesTemplateSize() {
		return getProperty("Irises.TemplateSize", NTemplateSize.class);
	}

	public final void setIrisesTemplateSize(NTemplateSize value) {
		setProperty("Irises.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getIrisesQualityThreshold() {
		return getProperty("Irises.QualityThreshold", Byte.class);
	}

	public final void setIrisesQualityThreshold(byte value) {
		setProperty("Irises.QualityThreshold", Byte.class, value);
	}

	public final NMatchingSpeed getIrisesMatchingSpeed() {
		return getProperty("Irises.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setIrisesMatchingSpeed(NMatchingSpeed value) {
		setProperty("Irises.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final float getIrisesMaximalRotation() {
		return getProperty("Irises.MaximalRotation", Float.class);
	}

	public final void setIrisesMaximalRotation(float value) {
		setProperty("Irises.MaximalRotation", Float.class, value);
	}

	/**
	 * Palms. settings mirror the Fingers. set without pattern class, Nfiq, fast extraction and
	 * minutia count, and use the same value classes for each kind of setting.
	 */
	public final NTemplateSize getPalmsTemplateSize() {
		return getProperty("Palms.TemplateSize", NTemplateSize.class);
	}

	public final void setPalmsTemplateSize(NTemplateSize value) {
		setProperty("Palms.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getPalmsQualityThreshold() {
		return getProperty("Palms.QualityThreshold", Byte.class);
	}

	public final void setPalmsQualityThreshold(byte value) {
		setProperty("Palms.QualityThreshold", Byte.class, value);
	}

	public final boolean isPalmsReturnBinarizedImage() {
		return getProperty("Palms.ReturnBinarizedImage", Boolean.class);
	}

	public final void setPalmsReturnBinarizedImage(boolean value) {
		setProperty("Palms.ReturnBinarizedImage", Boolean.class, value);
	}

	public final boolean isPalmsReturnRidgeSkeletonImage() {
		return getProperty("Palms.ReturnRidgeSkeletonImage", Boolean.class);
	}

	public final void setPalmsReturnRidgeSkeletonImage(boolean value) {
		setProperty("Palms.ReturnRidgeSkeletonImage", Boolean.class, value);
	}

	public final float getPalmsMaximalRotation() {
		return getProperty("Palms.MaximalRotation", Float.class);
	}

	public final void setPalmsMaximalRotation(float value) {
		setProperty("Palms.MaximalRotation", Float.class, value);
	}

	public final NMatchingSpeed getPalmsMatchingSpeed() {
		return getProperty("Palms.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setPalmsMatchingSpeed(NMatchingSpeed value) {
		setProperty("Palms.MatchingSpeed", NMatchingSpeed.class, value);
	}

	/**
	 * Long property passed through unchanged; unlike Timeout it is not converted with the NTypes
	 * duration helpers.
	 */
	public final long getVoicesMaximalLoadedFileSize() {
		return getProperty("Voices.MaximalLoadedFileSize", Long.class);
	}

	public final void setVoicesMaximalLoadedFileSize(long value) {
		setProperty("Voices.MaximalLoadedFileSize", Long.class, value);
	}

	public final boolean isVoicesUniquePhrasesOnly() {
		return getProperty("Voices.UniquePhrasesOnly", Boolean.class);
	}

	public final void setVoicesUniquePhrasesOnly(boolean value) {
		setProperty("Voices.UniquePhrasesOnly", Boolean.class, value);
	}

	/**
	 * The two Voices. extraction switches are independent native properties; setting one does not
	 * touch the other in this class.
	 */
	public final boolean isVoicesExtractTextDependentFeatures() {
		return getProperty("Voices.ExtractTextDependentFeatures", Boolean.class);
	}

	public final void setVoicesExtractTextDependentFeatures(boolean value) {
		setProperty("Voices.ExtractTextDependentFeatures", Boolean.class, value);
	}

	public final boolean isVoicesExtractTextIndependentFeatures() {
		return getProperty("Voices.ExtractTextIndependentFeatures", Boolean.class);
	}

	public final void setVoicesExtractTextIndependentFeatures(boolean value) {
		setProperty("Voices.ExtractTextIndependentFeatures", Boolean.class, value);
	}

	/**
	 * Matching. prefixed properties follow; MaximalResultCount and Threshold are int, WithDetails
	 * and FirstResultOnly are boolean.
	 */
	public final boolean isMatchingWithDetails() {
		return getProperty("Matching.WithDetails", Boolean.class);
	}

	public final void setMatchingWithDetails(boolean value) {
		setProperty("Matching.WithDetails", Boolean.class, value);
	}

	public final int getMatchingMaximalResultCount() {
		return getProperty("Matching.MaximalResultCount", Integer.class);
	}

	public final void setMatchingMaximalResultCount(int value) {
		setProperty("Matching.MaximalResultCount", Integer.class, value);
	}

	public final boolean isMatchingFirstResultOnly() {
		return getProperty("Matching.FirstResultOnly", Boolean.class);
	}

	public final void setMatchingFirstResultOnly(boolean value) {
		setProperty("Matching.FirstResultOnly", Boolean.class, value);
	}

	public final int getMatchingThreshold() {
		return getProperty("Matching.Threshold", Integer.class);
	}

	public final void setMatchingThreshold(int value) {
		setProperty("Matching.Threshold", Integer.class, value);
	}

	/**
	 * Native entry points follow. Each returns an int result code that the callers above pass to
	 * NResult.check; outputs come back through by-reference arguments, an IntByReference for a
	 * status or count, an HNObjectByReference for a new object or operation handle, or a
	 * PointerByReference plus count for arrays.
	 */
	private static native int NBiometricEngineClear(HNObject handle, IntByReference rResult);

	private static native int NBiometricEngineClearAsync(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Takes only an out reference and no engine handle, since it produces the engine handle.
	 */
	private static native int NBiometricEngineCreate(HNObjectByReference rhValue);

	/**
	 * operations arrives as the int produced by NTypes.getValue from the EnumSet; the subject
	 * arguments come from toHandle and may stand for null subjects.
	 */
	private static native int NBiometricEngineCreateTask(HNObject handle, int operations, HNObject subject, HNObject otherSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineCreateTemplate(HNObject handle, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineCreateTemplateAsync(HNObject handle, HNObject subject, HNObjectByReference rhValue);

	/**
	 * subjectId is the HNString handle from an NStringWrapper, not a Java String.
	 */
	private static native int NBiometricEngineDelete(HNObject handle, HNString subjectId, IntByReference rResult);

	private static native int NBiometricEngineDeleteAsync(HNObject handle, HNString subjectId, HNObjectByReference rhValue);

	private static native int NBiometricEngineDetectFaces(HNObject handle, HNObject image, HNObjectByReference rhValue);

	private static native int NBiometricEngineDetectFacesAsync(HNObject handle, HNObject image, HNObjectByReference rhValue);

	/**
	 * JNA matches parameters by position, so the Java parameter names here have no effect on the
	 * call.
	 */
	private static native int NBiometricEngineEnroll(HNObject handle, HNObject subject, boolean cheackForDuplicates, IntByReference rResult);

	private static native int NBiometricEngineEnrollAsync(HNObject handle, HNObject subject, boolean cheackForDuplicates, HNObjectByReference rhValue);

	private static native int NBiometricEngineGet(HNObject handle, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineGetAsync(HNObject handle, HNObject subject, HNObjectByReference rhValue);

	private static native int NBiometricEngineGetCount(HNObject handle, IntByReference rResult);

	private static native int NBiometricEngineGetCountAsync(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricEngineIdentify(HNObject handle, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineIdentifyAsync(HNObject handle, HNObject subject, HNObjectByReference rhValue);

	private static native int NBiometricEngineInitialize(HNObject handle);

	private static native int NBiometricEngineInitializeAsync(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Returns a pointer to a native array of subject handles plus its element count; list() hands
	 * both to NObjectArray or releases them with unrefArray.
	 */
	private static native int NBiometricEngineList(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NBiometricEngineListAsync(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Same out shape as List, but the array holds strings that listIds gives to StringArray or
	 * frees with NTypes.freeStringArray.
	 */
	private static native int NBiometricEngineListIds(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NBiometricEngineListIdsAsync(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricEnginePerformTask(HNObject handle, HNObject biometricTask);

	private static native int NBiometricEnginePerformTaskAsync(HNObject handle, HNObject biometricTask, HNObjectByReference rhValue);

	/**
	 * Has no engine handle; writes the type descriptor handle used by both nativeTypeOf and the
	 * type map registration.
	 */
	private static native int NBiometricEngineTypeOf(HNObjectByReference rhValue);

	private static native int NBiometricEngineUpdate(HNObject handle, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineUpdateAsync(HNObject handle, HNObject subject, HNObjectByReference rhValue);

	private static native int NBiometricEngineVerify(HNObject handle, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineVerifyAsync(HNObject handle, HNObject subject, HNObjectByReference rhValue);

	/**
	 * Takes two subject handles; it backs the two-subject verify overload, and its async variant
	 * below backs the other two-subject forms.
	 */
	private static native int NBiometricEngineVerifyOffline(HNObject handle, HNObject subject, HNObject otherSubject, IntByReference rResult);

	private static native int NBiometricEngineVerifyOfflineAsync(HNObject handle, HNObject subject, HNObject otherSubject, HNObjectByReference rhValue);
}
