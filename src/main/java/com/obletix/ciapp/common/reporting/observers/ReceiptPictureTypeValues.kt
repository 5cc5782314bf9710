/*
 * Maps the reporting layer's receipt picture types one-to-one onto lowercase strings. The when
 * must cover every constant, so a new DataReporterReceiptPictureType breaks the build until it is
 * mapped here.
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.common.reporting.DataReporterReceiptPictureType

enum class ReceiptPictureTypeValues(val value: String) {
    AUTO("auto"),
    MANUAL("manual"),
    LIBRARY("library");

    /**
     * Empty, so that fromPictureType can be declared on it as an extension.
     */
    companion object
}

fun ReceiptPictureTypeValues.Companion.fromPictureType(type: DataReporterReceiptPictureType) = when (type) {
    DataReporterReceiptPictureType.AUTO -> ReceiptPictureTypeValues.AUTO
    DataReporterReceiptPictureType.MANUAL -> ReceiptPictureTypeValues.MANUAL
    DataReporterReceiptPictureType.LIBRARY -> ReceiptPictureTypeValues.LIBRARY
}
