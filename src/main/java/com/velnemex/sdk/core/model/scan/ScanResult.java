/*
 * Outcome of one barcode scan: a ScanResultState with the barcode text and its format. The fields
 * are public but are set only in the constructor here. OfferScanResult extends this class with the
 * matched offers.
 */
package com.velnemex.sdk.core.model.scan;

import com.velnemex.sdk.features.scanner.model.BarcodeFormat;

public class ScanResult {

    public ScanResultState mScanResultState;
    public String barcode;
    public BarcodeFormat barcodeFormat;

    public ScanResult(ScanResultState pScanResultState, String pBarcode, BarcodeFormat pBarcodeFormat) {
        this.mScanResultState = pScanResultState;
        this.barcode = pBarcode;
        this.barcodeFormat = pBarcodeFormat;
    }

    public String getBarcode() {
        return barcode;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    public ScanResultState getScanResultState() {
        return mScanResultState;
    }

}
