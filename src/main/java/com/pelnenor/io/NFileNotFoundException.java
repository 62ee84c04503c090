/*
 * Exception carrying a native error code and native call-stack text alongside the standard
 * file-not-found message, with the cause always passed to initCause.
 */
package com.pelnenor.io;

import com.pelnenor.lang.NError;
import com.pelnenor.lang.NThrowable;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;

final class NFileNotFoundException extends FileNotFoundException implements NThrowable {

	private static final long serialVersionUID = 1L;
	private String callStack;
	private int code;

	NFileNotFoundException(int code, String message, String param, String callStack, Throwable cause) {
		// Codes -21 and -22 label the parameter "FileName: "; any other code, such as -5, labels
		// it "Path: ".
		super(NError.getMessage(message, (code == -21 || code == -22) ? "FileName: " : "Path: ", param));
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
		// The native call stack is printed first, then the Java trace.
		printstream.println(callStack);
		super.printStackTrace(printstream);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(callStack);
		super.printStackTrace(s);
	}
}
