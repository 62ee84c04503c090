/*
 * Aggregate failure built from native error data, carrying a numeric code and native call-stack
 * text. Printing writes that text first and then the inherited message, frames and numbered
 * causes.
 */
package com.pelnenor.util.concurrent;

import com.pelnenor.lang.NThrowable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;

final class NAggregateExecutionException extends AggregateExecutionException implements NThrowable {

	private static final long serialVersionUID = 1L;

	private String callStack;
	private int code;

	/**
	 * causes must not be null or hold a null element, otherwise the inherited list construction
	 * throws NullPointerException.
	 */
	NAggregateExecutionException(int code, String message, String callStack, Collection<? extends Throwable> causes) {
		super(message, causes);
		this.callStack = callStack;
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		s.println(callStack);
		super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(callStack);
		super.printStackTrace(s);
	}
}
