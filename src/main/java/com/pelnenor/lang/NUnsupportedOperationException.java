/*
 * Unsupported-operation exception that also carries a native error code and a call-stack text.
 * Both printStackTrace overloads write that text before the usual Java trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NUnsupportedOperationException extends UnsupportedOperationException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NUnsupportedOperationException(int code, String message, String callStack, Throwable cause) {
		super(message);
		// A null cause is skipped, so getCause stays unset.
		if (cause != null) {
			initCause(cause);
		}
		this.callStack = callStack;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		s.print(callStack);
		super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.print(callStack);
		super.printStackTrace(s);
	}

}
