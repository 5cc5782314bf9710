package com.obletix.ciapp.common.reporting.observers

/**
 * The value strings are what gets reported, not the constant names.
 */
enum class ReceiptPictureTypeValues(val value: String) {
    AUTO("auto"),
    MANUAL("manual"),
    LIBRARY("library");

    /**
     * The empty companion lets extension functions be declared on it.
     */
    companion object
}
