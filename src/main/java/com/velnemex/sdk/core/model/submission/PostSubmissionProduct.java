/*
 * Wire form of a product: id and barcode, serialized by Gson, either possibly null.
 */
package com.velnemex.sdk.core.model.submission;

import com.google.gson.annotations.SerializedName;

public class PostSubmissionProduct {
    @SerializedName("id") public Long mId;
    @SerializedName("barcode") public String mBarcode;

    public PostSubmissionProduct(Long id, String barcode) {
        mId = id;
        mBarcode = barcode;
    }
}
