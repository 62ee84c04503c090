package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Unchecked exception for a native error that no more specific Java exception describes.
 */
public class PelnenorException extends RuntimeException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private final String callStack;
	private final int code;

	protected PelnenorException(int code, String message, String callStack, Throwable cause) {
		super(message, cause);
		this.callStack = callStack;
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	/**
	 * Prints the native call stack ahead of the Java trace.
	 */
	@Override
	public void printStackTrace(PrintStream s) {
		if (callStack != null) {
			s.print(callStack);
		}
		super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		if (callStack != null) {
			s.print(callStack);
		}
		super.printStackTrace(s);
	}
}
