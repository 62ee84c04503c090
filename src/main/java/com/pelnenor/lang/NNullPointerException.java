/*
 * A NullPointerException carrying a native error code and native call stack text; both
 * printStackTrace overloads print that stack text before the standard Java trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NNullPointerException extends NullPointerException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	NNullPointerException(int code, String message, String paramName, String callStack, Throwable cause) {
		// NError.getMessage builds the message from the given text and the parameter name under
		// the ParamName key.
		super(NError.getMessage(message, "ParamName", paramName));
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
