/*
 * Raised by the error adapter when a listed status has a body that cannot be read or cannot be
 * parsed as an error array. It keeps the status code and, when read, the raw body.
 */
package com.velnemex.sdk.core.errors.exceptions;

public class ShmHttpErrorBodyException extends RuntimeException {
    public final int mStatusCode;
    public String mErrorBody;

    /**
     * Used when the body could not be read, so getErrorBody returns null.
     */
    public ShmHttpErrorBodyException(String detailMessage, int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    public ShmHttpErrorBodyException(String detailMessage, int statusCode, String errorBody) {
        super(detailMessage);
        mStatusCode = statusCode;
        mErrorBody = errorBody;
    }

    public String getErrorBody() {
        return mErrorBody;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
