package com.pelnenor.lang;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.ExecutionException;

/**
 * Checks the result codes of native functions. A negative result is a failure: the calling
 * thread's last native error is turned into its Java exception and thrown. Zero and positive
 * results (counts, for instance) are returned as they are.
 *
 * <p>{@link #check(int)} throws only unchecked exceptions. Where a call can fail with a checked
 * exception, the chain {@code checkAll(checkIO(checkUnchecked(result)))} throws unchecked ones
 * first, then the checked kind the method declares (IOException here), then anything left.
 */
public final class NResult {

	private NResult() {
	}

	private static boolean isFailed(int result) {
		return result < 0;
	}

	/**
	 * Returns result when it is not a failure; otherwise throws the native error. A checked
	 * exception is wrapped: IOException in UncheckedIOException, any other in RuntimeException.
	 */
	public static int check(int result) {
		if (isFailed(result)) {
			throw toUnchecked(NError.getLast(result));
		}
		return result;
	}

	/**
	 * Throws the native error of a failed result when it is unchecked, and returns it when it is
	 * checked, for the next check in the chain. Returns null when result is not a failure.
	 */
	public static Throwable checkUnchecked(int result) {
		if (!isFailed(result)) {
			return null;
		}
		Throwable th = NError.getLast(result);
		if (th instanceof RuntimeException) {
			throw (RuntimeException) th;
		}
		if (th instanceof Error) {
			throw (Error) th;
		}
		return th;
	}

	/**
	 * Throws th if it is an IOException; otherwise returns it.
	 */
	public static Throwable checkIO(Throwable th) throws IOException {
		if (th instanceof IOException) {
			throw (IOException) th;
		}
		return th;
	}

	/**
	 * Throws th if it is an ExecutionException; otherwise returns it.
	 */
	public static Throwable checkExecution(Throwable th) throws ExecutionException {
		if (th instanceof ExecutionException) {
			throw (ExecutionException) th;
		}
		return th;
	}

	/**
	 * Throws whatever the earlier checks left, as an unchecked exception. Does nothing for null.
	 */
	public static void checkAll(Throwable th) {
		if (th != null) {
			throw toUnchecked(th);
		}
	}

	/**
	 * For Java code called by native code: records th as the last native error and returns the
	 * failure code to hand back to the native caller.
	 */
	public static int setLastError(Throwable th) {
		return NError.setLast(th);
	}

	private static RuntimeException toUnchecked(Throwable th) {
		if (th instanceof RuntimeException) {
			return (RuntimeException) th;
		}
		if (th instanceof Error) {
			throw (Error) th;
		}
		if (th instanceof IOException) {
			return new UncheckedIOException((IOException) th);
		}
		return new RuntimeException(th);
	}
}
