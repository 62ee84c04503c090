package com.pelnenor.lang;

import com.pelnenor.io.IOErrorCreator;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.net.NetErrorCreator;
import com.pelnenor.util.concurrent.AggregateExecutionException;
import com.pelnenor.util.concurrent.ConcurrentUtilErrorCreator;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Native errors and Java exceptions, both ways. A native error object carries a code, a message, a
 * parameter name, an external component's code, a call stack and an inner error; the error
 * creators of each area turn it into the matching Java exception. A Java exception becomes the
 * calling thread's last native error when Java code called by native code fails.
 */
public final class NError {

	/**
	 * Specific areas first; the runtime creator maps every remaining code.
	 */
	private static final ErrorCreator[] CREATORS = { new IOErrorCreator(), new NetErrorCreator(),
			new ConcurrentUtilErrorCreator(), new RuntimeErrorCreator() };

	private static final int N_E_FAILED = -1;
	private static final int N_E_ARGUMENT_NULL = -3;
	private static final int N_E_OUT_OF_MEMORY = -4;
	private static final int N_E_NOT_SUPPORTED = -6;
	private static final int N_E_INVALID_OPERATION = -7;
	private static final int N_E_OVERFLOW = -8;
	private static final int N_E_INDEX_OUT_OF_RANGE = -9;
	private static final int N_E_ARGUMENT = -10;
	private static final int N_E_IO = -14;
	private static final int N_E_END_OF_STREAM = -15;
	private static final int N_E_INVALID_CAST = -18;
	private static final int N_E_FILE_NOT_FOUND = -19;
	private static final int N_E_SECURITY = -24;
	private static final int N_E_DLL_NOT_FOUND = -26;
	private static final int N_E_TIMEOUT = -30;
	private static final int N_E_SOCKET = -31;
	private static final int N_E_AGGREGATE = -33;
	private static final int N_E_OPERATION_CANCELED = -34;

	/**
	 * The Java exception last made into a native error on this thread, with that error's handle
	 * (referenced). When native code hands the same error back, the original exception is thrown.
	 */
	private static final class JavaError {
		final HNObject hError;
		final Throwable throwable;

		JavaError(HNObject hError, Throwable throwable) {
			this.hError = hError;
			this.throwable = throwable;
		}
	}

	private static final ThreadLocal<JavaError> lastJavaError = new ThreadLocal<JavaError>();

	private static final ThreadLocal<Boolean> readingLastError = new ThreadLocal<Boolean>();

	static {
		Native.register(NError.class, NCore.NATIVE_LIBRARY);
	}

	private NError() {
	}

	/**
	 * Adds the named parameter to the message, on a line of its own: for example "Value is null"
	 * with "ParamName" and "name" gives "Value is null" and "ParamName: name". A null or empty
	 * parameter leaves the message as it is.
	 */
	public static String getMessage(String message, String paramTitle, String param) {
		if (param == null || param.length() == 0) {
			return message;
		}
		String title = paramTitle == null ? "" : paramTitle.trim();
		if (title.endsWith(":")) {
			title = title.substring(0, title.length() - 1);
		}
		String line = title.length() == 0 ? param : title + ": " + param;
		return message == null || message.length() == 0 ? line : message + System.lineSeparator() + line;
	}

	/**
	 * Converts a native error object into its Java exception. The handle stays owned by the
	 * caller. The null handle gives null.
	 */
	public static Throwable get(HNObject hError) {
		if (HNObject.NULL.equals(hError)) {
			return null;
		}
		JavaError javaError = lastJavaError.get();
		if (javaError != null && javaError.hError.equals(hError)) {
			return javaError.throwable;
		}

		IntByReference rValue = new IntByReference();
		NResult.check(NErrorGetCode(hError, rValue));
		int code = rValue.getValue();
		NResult.check(NErrorGetExternalError(hError, rValue));
		int externalError = rValue.getValue();
		String message = getString(hError, 0);
		String param = getString(hError, 1);
		String callStack = getString(hError, 2);

		Collection<? extends Throwable> causes = null;
		HNObjectByReference rhInnerError = new HNObjectByReference();
		NResult.check(NErrorGetInnerErrorEx(hError, rhInnerError));
		HNObject hInnerError = rhInnerError.getValue();
		try {
			Throwable cause = get(hInnerError);
			if (cause != null) {
				causes = Collections.singletonList(cause);
			}
		} finally {
			NObject.unref(hInnerError);
		}
		return create(code, message, param, externalError, callStack, causes);
	}

	private static String getString(HNObject hError, int which) {
		HNStringByReference rhValue = new HNStringByReference();
		switch (which) {
		case 0:
			NResult.check(NErrorGetMessageN(hError, rhValue));
			break;
		case 1:
			NResult.check(NErrorGetParamN(hError, rhValue));
			break;
		default:
			NResult.check(NErrorGetCallStackN(hError, rhValue));
			break;
		}
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Asks each creator in turn; the first exception made wins.
	 */
	static Throwable create(int code, String message, String param, int externalError, String callStack, Collection<? extends Throwable> causes) {
		for (ErrorCreator creator : CREATORS) {
			Throwable th = creator.create(code, message, param, externalError, callStack, causes);
			if (th != null) {
				return th;
			}
		}
		return new PelnenorException(code, message, callStack, causes == null || causes.isEmpty() ? null : causes.iterator().next());
	}

	/**
	 * The exception for the calling thread's last native error, after a native call failed with
	 * code. With no error object recorded, the exception is made from the code alone.
	 */
	static Throwable getLast(int code) {
		// Reading the error makes native calls whose failures come back here; those are reported
		// from their code alone instead of recursing.
		if (readingLastError.get() != null) {
			return create(code, null, null, 0, null, null);
		}
		readingLastError.set(Boolean.TRUE);
		try {
			HNObjectByReference rhError = new HNObjectByReference();
			int result = NErrorGetLastEx(0, rhError);
			HNObject hError = result < 0 ? null : rhError.getValue();
			try {
				Throwable th = get(hError);
				return th != null ? th : create(code, null, null, 0, null, null);
			} finally {
				NObject.unref(hError);
			}
		} finally {
			readingLastError.remove();
		}
	}

	/**
	 * The native error code that stands for a Java exception.
	 */
	static int getCode(Throwable th) {
		if (th instanceof NThrowable) {
			return ((NThrowable) th).getCode();
		}
		if (th instanceof NullPointerException) {
			return N_E_ARGUMENT_NULL;
		}
		if (th instanceof IllegalArgumentException) {
			return N_E_ARGUMENT;
		}
		if (th instanceof IndexOutOfBoundsException) {
			return N_E_INDEX_OUT_OF_RANGE;
		}
		if (th instanceof ClassCastException) {
			return N_E_INVALID_CAST;
		}
		if (th instanceof ArithmeticException) {
			return N_E_OVERFLOW;
		}
		if (th instanceof UnsupportedOperationException) {
			return N_E_NOT_SUPPORTED;
		}
		if (th instanceof CancellationException) {
			return N_E_OPERATION_CANCELED;
		}
		if (th instanceof IllegalStateException) {
			return N_E_INVALID_OPERATION;
		}
		if (th instanceof SecurityException) {
			return N_E_SECURITY;
		}
		if (th instanceof OutOfMemoryError) {
			return N_E_OUT_OF_MEMORY;
		}
		if (th instanceof UnsatisfiedLinkError) {
			return N_E_DLL_NOT_FOUND;
		}
		if (th instanceof FileNotFoundException) {
			return N_E_FILE_NOT_FOUND;
		}
		if (th instanceof EOFException) {
			return N_E_END_OF_STREAM;
		}
		if (th instanceof SocketException) {
			return N_E_SOCKET;
		}
		if (th instanceof IOException) {
			return N_E_IO;
		}
		if (th instanceof TimeoutException) {
			return N_E_TIMEOUT;
		}
		if (th instanceof AggregateExecutionException || th instanceof ExecutionException) {
			return N_E_AGGREGATE;
		}
		return N_E_FAILED;
	}

	/**
	 * Builds the native error object for a Java exception, its cause becoming the inner error. The
	 * caller owns the returned handle.
	 */
	private static HNObject create(Throwable th) {
		Throwable cause = th.getCause();
		HNObject hInnerError = cause == null || cause == th ? null : create(cause);
		try {
			StringWriter callStack = new StringWriter();
			th.printStackTrace(new PrintWriter(callStack));
			NStringWrapper hMessage = new NStringWrapper(th.getMessage() != null ? th.getMessage() : th.getClass().getName());
			try {
				NStringWrapper hCallStack = new NStringWrapper(callStack.toString());
				try {
					int externalError = th instanceof ExternalException ? ((ExternalException) th).getExternalError() : 0;
					HNObjectByReference rhError = new HNObjectByReference();
					NResult.check(NErrorCreateN(getCode(th), hMessage.getHandle(), HNString.NULL, externalError,
							hCallStack.getHandle(), hInnerError == null ? HNObject.NULL : hInnerError, rhError));
					return rhError.getValue();
				} finally {
					hCallStack.dispose();
				}
			} finally {
				hMessage.dispose();
			}
		} finally {
			NObject.unref(hInnerError);
		}
	}

	/**
	 * Makes th the calling thread's last native error and returns its (negative) code, which Java
	 * code called by native code returns as its result. It never throws: should recording the
	 * error fail, the code is still returned.
	 */
	public static int setLast(Throwable th) {
		if (th == null) {
			th = new NullPointerException("th");
		}
		int code = getCode(th);
		if (code >= 0) {
			code = N_E_FAILED;
		}
		try {
			HNObject hError = create(th);
			try {
				NErrorSetLast(hError);
			} catch (Throwable e) {
				NObject.unref(hError);
				throw e;
			}
			JavaError previous = lastJavaError.get();
			lastJavaError.set(new JavaError(hError, th));
			if (previous != null) {
				NObject.unref(previous.hError);
			}
		} catch (Throwable e) {
			// The error could not be recorded; the code alone still reports the failure.
		}
		return code;
	}

	private static native int NErrorCreateN(int code, HNString hMessage, HNString hParam, int externalError,
			HNString hCallStack, HNObject hInnerError, HNObjectByReference rhError);

	private static native void NErrorSetLast(HNObject hError);

	private static native int NErrorGetLastEx(int flags, HNObjectByReference rhError);

	private static native int NErrorGetCode(HNObject hError, IntByReference rValue);

	private static native int NErrorGetExternalError(HNObject hError, IntByReference rValue);

	private static native int NErrorGetMessageN(HNObject hError, HNStringByReference rhValue);

	private static native int NErrorGetParamN(HNObject hError, HNStringByReference rhValue);

	private static native int NErrorGetCallStackN(HNObject hError, HNStringByReference rhValue);

	private static native int NErrorGetInnerErrorEx(HNObject hError, HNObjectByReference rhValue);
}
