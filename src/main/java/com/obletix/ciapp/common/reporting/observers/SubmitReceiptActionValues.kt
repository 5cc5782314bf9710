/*
 * String values for a receipt submission's outcome; ATTEMPTED reports as "attempt".
 */
package com.obletix.ciapp.common.reporting.observers

enum class SubmitReceiptActionValues(val value: String) {
    SUCCESS("success"),
    ATTEMPTED("attempt"),
    FAILED("fail")
}
