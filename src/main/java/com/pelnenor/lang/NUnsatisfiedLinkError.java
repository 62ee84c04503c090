/*
 * UnsatisfiedLinkError variant that carries a native error code and a native call stack text. Both
 * printStackTrace overloads print that text before the Java trace.
 */
package com.pelnenor.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

final class NUnsatisfiedLinkError extends UnsatisfiedLinkError implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	/**
	 * NError.getMessage builds the message, labelling the parameter as a symbol name when the code
	 * is -28 and as a file name for any other code. The superclass takes only a message, so the
	 * cause is attached through initCause, and only when it is non-null.
	 */
	NUnsatisfiedLinkError(int code, String message, String param, String callStack, Throwable cause) {
		super(NError.getMessage(message, code == -28 ? "SymbolName: " : "FileName: ", param));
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
