/*
 * Turns native error code -31 into an NSocketException and returns null for every other code.
 */
package com.pelnenor.net;

import com.pelnenor.lang.ErrorCreator;

import java.util.Collection;

public class NetErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int code, String message, String param, int externalError,
			String callStack, Collection<? extends Throwable> causes) {
		Throwable cause = null;
		// Only the first cause is kept; null or empty causes leave none.
		if (causes != null && causes.size() != 0) {
			cause = causes.iterator().next();
		}
		// Only the socket error code is mapped here.
		if (code != -31) {
			return null;
		}
		return new NSocketException(code, message, callStack, cause);
	}
}
