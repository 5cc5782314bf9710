/*
 * Names of analytic events for scan outcomes, submission results, survey abort, coupon failure,
 * picture source and cashback cancellation.
 */
package com.velnemex.sdk.core.model.tracking;

public enum ShmAnalyticEvent {
    // Scan
    SUBMIT_SCAN_FAIL,
    SUBMIT_SCAN_SUCCESS,
    VERIFY_SCAN_FAIL,
    VERIFY_SCAN_SUCCESS,
    SUBMISSION_SENT,
    SURVEY_ABORTED,
    SUBMISSION_FAILED,
    COUPON_FAILED,
    PICTURE_FROM_CAMERA_SUBMIT,
    PICTURE_FROM_GALLERY_SUBMIT,
    // Cancel request cashback
    CANCEL_REQUEST_CASHBACK
}
