package com.pelnenor.lang;

/**
 * An error reported by an external component (a device driver, a vendor library...), keeping that
 * component's own error code.
 */
public final class ExternalException extends PelnenorException {

	private static final long serialVersionUID = 1L;

	/**
	 * The native code of an error in an external component.
	 */
	private static final int CODE = -90;

	private final int externalError;

	public ExternalException(int externalError, String message) {
		this(CODE, externalError, message, null, null);
	}

	public ExternalException(int code, int externalError, String message, Throwable cause) {
		this(code, externalError, message, null, cause);
	}

	public ExternalException(int code, int externalError, String message, String callStack, Throwable cause) {
		super(code, message, callStack, cause);
		this.externalError = externalError;
	}

	public int getExternalError() {
		return externalError;
	}
}
