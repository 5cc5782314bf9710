/*
 * Gson request body carrying a scanned barcode, its type as a string, and a Location. The location
 * is serialized under the key geolocation even though its type is Location, not Geolocation.
 */
package com.velnemex.sdk.core.model.scan;

import com.google.gson.annotations.SerializedName;
import com.velnemex.sdk.core.model.submission.Location;

public class ProductSelectionRequest {

    @SerializedName("barcode")
    public String mBarcode;
    @SerializedName("barcode_type")
    public String mBarcodeType;
    @SerializedName("geolocation")
    public Location mLocation;

    public ProductSelectionRequest(final String pBarcode, final String pBarcodeType, final Location pLocation) {
        mBarcode = pBarcode;
        mBarcodeType = pBarcodeType;
        mLocation = pLocation;
    }
}
