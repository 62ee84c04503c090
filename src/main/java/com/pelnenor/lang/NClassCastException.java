/*
 * A ClassCastException that also carries a native result code and a separately captured call-stack
 * text.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NClassCastException extends ClassCastException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private int code;

	private String callStack;

	NClassCastException(int code, String message, String callStack, Throwable e) {
		super(message);
		// The cause is attached only when one is given.
		if (e != null) {
			initCause(e);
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
		// The stored call-stack text is printed before the Java stack trace; a null callStack
		// prints as the word null.
		s.println(callStack);
		super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(callStack);
		super.printStackTrace(s);
	}
}
