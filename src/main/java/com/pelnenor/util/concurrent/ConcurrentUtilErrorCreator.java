/*
 * Turns native error codes for this package into Java exceptions: -30 becomes a timeout, -34 a
 * cancellation and -33 an aggregate failure, and any other code yields null. Timeout and
 * cancellation keep only the first cause, while the aggregate keeps them all.
 */
package com.pelnenor.util.concurrent;

import com.pelnenor.lang.ErrorCreator;

import java.util.ArrayList;
import java.util.Collection;

public class ConcurrentUtilErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int code, String message, String param, int externalError, String callStack, Collection<? extends Throwable> causes) {
		Throwable cause = (causes != null && causes.size() != 0) ? causes.iterator().next() : null;
		switch (code) {
			case -30:
				return new NTimeoutException(code, message, callStack, cause);
			case -34:
				return new NCancellationException(code, message, callStack, cause);
			case -33:
				return new NAggregateExecutionException(code, message, callStack, causes == null ? new ArrayList<Throwable>() : causes);
		}
		return null;
	}

}
