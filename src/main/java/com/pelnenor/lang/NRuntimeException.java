/*
 * Unchecked exception that carries a native error code and a native call stack text. Both
 * printStackTrace overloads print that call stack before the usual Java trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NRuntimeException extends RuntimeException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	/**
	 * The cause goes straight to the superclass constructor and may be null.
	 */
	NRuntimeException(int code, String message, String callStack, Throwable cause) {
		super(message, cause);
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
