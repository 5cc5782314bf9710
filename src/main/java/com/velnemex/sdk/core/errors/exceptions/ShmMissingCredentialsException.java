/*
 * Unchecked exception with no stored text; each getMessage call looks up an app string resource
 * through the SharedApplication instance.
 */
package com.velnemex.sdk.core.errors.exceptions;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;

public class ShmMissingCredentialsException extends RuntimeException {

    public ShmMissingCredentialsException() {
        super();
    }

    @Override
    public String getMessage() {
        return SharedApplication
                .getInstance()
                .getApplicationContext()
                .getResources()
                .getString(R.string.shm_unauthorized_error_alert_instructions_label);
    }

}
