package com.pelnenor.devices.fscanners.ralsano;

/**
 * Error from the Ralsano scanner. It carries either a message or a numeric error code.
 */
public class RalsanoException extends Exception {

    private static final long serialVersionUID = 1L;
    private int mErrorCode;
    private String mMessage;

    public RalsanoException(int errorCode) {
        mErrorCode = errorCode;
    }

    public RalsanoException(String message) {
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Uses the message when it is non-empty. Otherwise it reports the error code, which is 0 when
     * the message constructor was used.
     */
    @Override
    public String getMessage() {
        if (mMessage != null && !mMessage.isEmpty()) {
            return String.format("Ralsano error occured : %s", mMessage);
        } else {
            return String.format("Unknown Ralsano error occured %d", mErrorCode);
        }
    }
}
