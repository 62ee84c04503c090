/*
 * SecurityException variant that carries a native error code and a native call stack text. Both
 * printStackTrace overloads print that text ahead of the Java trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NSecurityException extends SecurityException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	/**
	 * The superclass is built from the message alone, so the cause is attached through initCause,
	 * and only when it is non-null.
	 */
	NSecurityException(int code, String message, String callStack, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
		this.callStack = callStack;
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void printStackTrace(PrintStream printstream) {
		printstream.print(callStack);
		super.printStackTrace(printstream);
	}

	@Override
	public void printStackTrace(PrintWriter printWriter) {
		printWriter.print(callStack);
		super.printStackTrace(printWriter);
	}

}
