package com.pelnenor.io;

import com.pelnenor.lang.NThrowable;

import java.io.EOFException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * EOFException that also carries a native error code and call stack.
 */
final class NEOFException extends EOFException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NEOFException(int code, String message, String callStack, Throwable cause) {
		super(message);
		initCause(cause);
		this.callStack = callStack;
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void printStackTrace(PrintStream printstream) {
		// The native call stack is printed before the Java trace. This overload uses println, as
		// the PrintWriter overload does.
		printstream.println(callStack);
		super.printStackTrace(printstream);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(callStack);
		super.printStackTrace(s);
	}

}
