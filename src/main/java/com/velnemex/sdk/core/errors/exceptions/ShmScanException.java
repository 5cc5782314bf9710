/*
 * Unchecked exception with the four standard constructors; each passes message and cause straight
 * to RuntimeException, and it adds no fields.
 */
package com.velnemex.sdk.core.errors.exceptions;

public class ShmScanException extends RuntimeException {
    public ShmScanException() {
        super();
    }

    public ShmScanException(String message) {
        super(message);
    }

    public ShmScanException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShmScanException(Throwable cause) {
        super(cause);
    }
}
