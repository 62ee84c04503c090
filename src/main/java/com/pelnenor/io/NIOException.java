/*
 * I/O exception that keeps a native error code and native call-stack text, labeling its parameter
 * "FileName" in the message.
 */
package com.pelnenor.io;

import com.pelnenor.lang.NError;
import com.pelnenor.lang.NThrowable;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

final class NIOException extends IOException implements NThrowable {

	private static final long serialVersionUID = 1L;
	private String callStack;
	private int code;

	NIOException(int code, String message, String fileName, String callStack, Throwable cause) {
		super(NError.getMessage(message, "FileName", fileName));
		// The cause is attached only when present, so a null cause leaves initCause uncalled.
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
		// The native call stack is printed ahead of the Java trace.
		printstream.println(callStack);
		super.printStackTrace(printstream);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(callStack);
		super.printStackTrace(s);
	}
}
