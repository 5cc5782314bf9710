/*
 * Scan result that also carries the offers matched to the scanned barcode and an error message.
 * Both come straight from the constructor and may be null.
 */
package com.velnemex.sdk.core.model.scan;

import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.features.scanner.model.BarcodeFormat;

import java.util.List;

public class OfferScanResult extends ScanResult {

    public List<ShmOffer> mOffers;
    public String mErrorMessage;

    /**
     * State, barcode and format are handed to ScanResult. The offer list is stored by reference.
     */
    public OfferScanResult(ScanResultState pScanResultState, String pBarcode, BarcodeFormat pBarcodeFormat, List<ShmOffer> pOffers, String pErrorMessage) {
        super(pScanResultState, pBarcode, pBarcodeFormat);
        mOffers = pOffers;
        mErrorMessage = pErrorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public List<ShmOffer> getOffers() {
        return mOffers;
    }
}
