/*
 * Timeout exception built from native error data, carrying a numeric code and native call-stack
 * text, which is printed before the usual trace.
 */
package com.pelnenor.util.concurrent;

import com.pelnenor.lang.NThrowable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeoutException;

final class NTimeoutException extends TimeoutException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NTimeoutException(int code, String message, String callStack, Throwable cause) {
		super(message);
		// A null cause leaves getCause null. initCause succeeds here because super(message) sets
		// no cause.
		initCause(cause);
		this.callStack = callStack;
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		s.println(callStack);
		super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(callStack);
		super.printStackTrace(s);
	}
}
