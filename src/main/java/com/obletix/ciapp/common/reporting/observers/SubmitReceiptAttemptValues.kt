/*
 * Distinguishes a first receipt submission from a resubmission by its string value.
 */
package com.obletix.ciapp.common.reporting.observers

enum class SubmitReceiptAttemptValues(val value: String) {
    INITIAL("initial"),
    RESUBMIT("resubmit")
}
