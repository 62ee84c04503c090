/*
 * An OutOfMemoryError carrying a native error code and call stack text; both printStackTrace
 * overloads print the stored stack before the Java trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NOutOfMemoryError extends OutOfMemoryError implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NOutOfMemoryError(int code, String message, String callStack, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
		this.callStack = callStack;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void printStackTrace(PrintStream printstream) {
		printstream.print(callStack);
		super.printStackTrace(printstream);
	}

	public void printStackTrace(PrintWriter s) {
		s.print(callStack);
		super.printStackTrace(s);
	}

}
