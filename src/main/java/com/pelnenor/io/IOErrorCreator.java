/*
 * Turns native error codes in the I/O range into matching Java exceptions: file-not-found, general
 * I/O and end-of-file types. It returns null for any other code.
 */
package com.pelnenor.io;

import com.pelnenor.lang.ErrorCreator;

import java.util.Collection;

public final class IOErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int errorCode, String errorMessage, String description, int externalErrorCode, String callStackInfo, Collection<? extends Throwable> innerExceptions) {
        // Only the first inner exception is passed on; a null or empty collection gives none.
        Throwable innerException = innerExceptions != null && innerExceptions.size() != 0 ? innerExceptions.iterator().next() : null;
        switch (errorCode) {
                case -23:
                case -22:
                case -21:
                case -20:
                case -19:
                        return new NFileNotFoundException(errorCode, errorMessage, description, callStackInfo, innerException);
                case -29:
                case -14:
                        return new NIOException(errorCode, errorMessage, description, callStackInfo, innerException);
                case -15:
                        // The end-of-file exception is built without the description text.
                        return new NEOFException(errorCode, errorMessage, callStackInfo, innerException);
        }

        return null;
    }
}
