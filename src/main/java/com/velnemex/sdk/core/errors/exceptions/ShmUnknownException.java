/*
 * Unchecked exception whose getMessage ignores the constructor message and returns an app string
 * resource, looked up through SharedApplication on each call.
 */
package com.velnemex.sdk.core.errors.exceptions;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;

public class ShmUnknownException extends RuntimeException {
    public ShmUnknownException(String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        return SharedApplication
                .getInstance()
                .getApplicationContext()
                .getResources()
                .getString(R.string.shm_unknown_error_alert_instructions_label);
    }
}
