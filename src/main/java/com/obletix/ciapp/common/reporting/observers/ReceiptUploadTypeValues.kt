/*
 * Translates each DataReporterReceiptUploadType into its reported string. The when has to cover
 * every constant, so adding one to that type fails compilation until it is mapped.
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.common.reporting.DataReporterReceiptUploadType

enum class ReceiptUploadTypeValues(val value: String) {
    CAMERA("camera"),
    LIBRARY("library");

    companion object
}

fun ReceiptUploadTypeValues.Companion.fromUploadType(type: DataReporterReceiptUploadType) = when (type) {
    DataReporterReceiptUploadType.CAMERA -> ReceiptUploadTypeValues.CAMERA
    DataReporterReceiptUploadType.LIBRARY -> ReceiptUploadTypeValues.LIBRARY
}
