/*
 * Callback a screen implements to handle a user cancel request.
 */
package com.velnemex.sdk.features;

public interface OnCancelSubmissionListener {
    void onCancel();
}
