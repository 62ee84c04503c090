/*
 * Argument exception that carries a native error code and call-stack text, and prints that text
 * before the Java stack trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * IllegalArgumentException that is thrown for an unexpected error while calling native framework functionality.
 */
final class NIllegalArgumentException extends IllegalArgumentException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NIllegalArgumentException(int code, String message, String paramName, String callStack, Throwable throwable) {
		// The message is built by NError.getMessage from the given message and the parameter name
		// under the "ParamName" key.
		super(NError.getMessage(message, "ParamName", paramName));
		if (throwable != null) {
			// The cause is set only when one is given, so a null throwable leaves it unset.
			initCause(throwable);
		}
		this.callStack = callStack;
		this.code = code;
	}

	@Override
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
