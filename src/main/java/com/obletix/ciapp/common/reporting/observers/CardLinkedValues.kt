/*
 * Card-link outcome values, each carrying the string sent to Braze.
 */
package com.obletix.ciapp.common.reporting.observers

enum class CardLinkedValues(val value: String) {
    SUCCESS("yes"),
    FAILED("no")
}
