/*
 * Gives the two receipt upload sources, camera and library, as lowercase strings read through
 * value.
 */
package com.obletix.ciapp.common.firebase

enum class ReceiptUploadTypeValues(
        val value: String
) {
    CAMERA(value = "camera"),
    LIBRARY(value = "library");
    companion object
}
