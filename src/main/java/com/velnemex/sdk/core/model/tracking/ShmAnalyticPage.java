/*
 * Names of analytic pages for product and offer selection, proof capture by interstitial, camera
 * or gallery, the result screens, product verification and each survey question type.
 */
package com.velnemex.sdk.core.model.tracking;

public enum ShmAnalyticPage {
    // Views
    PRODUCT_SELECTION_SCAN,
    PRODUCT_SELECTION_LIST,
    OFFER_SELECTION_LIST,
    PROOF_CAPTURE_INTERSTITIAL,
    PROOF_CAPTURE_CAMERA,
    PROOF_CAPTURE_GALLERY,
    SUCCESS,
    FAIL,

    PARTIAL_SUCCESS,
    PRODUCT_VERIFY_SCAN,

    // Survey
    SURVEY_MULTIPLE_CHOICE,
    SURVEY_SINGLE_CHOICE,
    SURVEY_BINARY,
    SURVEY_OPEN_ENDED,
    SURVEY_RATING,
    SURVEY_REVIEW
}
