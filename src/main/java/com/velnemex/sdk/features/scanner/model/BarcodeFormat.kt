/*
 * Maps scanner barcode formats to the lowercase names sent to the server, and converts ML Kit's
 * integer format codes into these constants.
 */
package com.velnemex.sdk.features.scanner.model

/**
 * serverName is the value OfferScannerPresenter passes to scan tracking; for ITF it differs from
 * the constant's name.
 */
enum class BarcodeFormat(val serverName: String) {
    AZTEC("aztec"),
    CODE_39("code_39"),
    CODE_93("code_93"),
    CODE_128("code_128"),
    EAN_8("ean_8"),
    EAN_13("ean_13"),
    ITF("itf_2o5"),
    PDF_417("pdf_417"),
    QR_CODE("qr_code"),
    UPC_A("upc_a"),
    UPC_E("upc_e"),
    UNKNOWN("unknown");

    companion object {
        // Values are the ML Kit barcode format flags
        fun fromMLKitBarcodeFormat(barcodeFormat: Int): BarcodeFormat {
            // Matching is exact, so any unlisted integer, such as 0 or a sum like 3, returns
            // UNKNOWN instead of throwing.
            return when (barcodeFormat) {
                4096 -> AZTEC
                2 -> CODE_39
                4 -> CODE_93
                1 -> CODE_128
                64 -> EAN_8
                32 -> EAN_13
                128 -> ITF
                2048 -> PDF_417
                256 -> QR_CODE
                512 -> UPC_A
                1024 -> UPC_E
                else -> UNKNOWN
            }
        }
    }
}
