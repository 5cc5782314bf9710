package com.obletix.ciapp.common.reporting.observers

enum class ReceiptUploadTypeValues(val value: String) {
    CAMERA("camera"),
    LIBRARY("library");

    /**
     * The empty companion lets extension functions be declared on it.
     */
    companion object
}
