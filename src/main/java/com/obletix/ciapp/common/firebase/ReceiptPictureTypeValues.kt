/*
 * Lists the three receipt picture types as the lowercase strings read through value.
 */
package com.obletix.ciapp.common.firebase

enum class ReceiptPictureTypeValues(
        val value: String
) {
    AUTO(value = "auto"),
    MANUAL(value = "manual"),
    LIBRARY(value = "library");
    companion object
}
