package com.pelnenor.lang;

import java.util.Collection;

/**
 * Turns a native error into a Java exception. Each creator maps the codes of its area and returns
 * null for the others; see {@link NError}.
 */
public abstract class ErrorCreator {

	protected ErrorCreator() {
	}

	/**
	 * @param code          the native error code.
	 * @param message       the error message, or null.
	 * @param param         the parameter, file or symbol name the error refers to, or null.
	 * @param externalError the error code of an external component, or 0.
	 * @param callStack     the native call stack, or null.
	 * @param causes        the inner errors, already converted; null or empty when there are none.
	 * @return the exception, or null when this creator does not handle the code.
	 */
	protected abstract Throwable create(int code, String message, String param, int externalError, String callStack, Collection<? extends Throwable> causes);
}
