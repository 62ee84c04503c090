/*
 * Index exception that keeps a native error code, readable through getCode, and call-stack text
 * that is printed ahead of the Java stack trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * IndexOutOfBoundsException that is thrown for an unexpected error while calling native framework functionality.
 */
final class NIndexOutOfBoundsException extends IndexOutOfBoundsException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NIndexOutOfBoundsException(int code, String message, String callStack, Throwable throwable) {
		super(message);
		if (throwable != null) {
			// initCause is only called for a non-null throwable, so a missing cause stays unset.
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
