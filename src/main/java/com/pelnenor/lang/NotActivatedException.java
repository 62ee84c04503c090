package com.pelnenor.lang;

/**
 * Thrown when a function needs a licence that has not been obtained or activated.
 */
public final class NotActivatedException extends PelnenorException {

	private static final long serialVersionUID = 1L;

	NotActivatedException(int code, String message, String callStack, Throwable cause) {
		super(code, message, callStack, cause);
	}
}
