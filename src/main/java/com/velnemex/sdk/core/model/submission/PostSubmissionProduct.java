package com.velnemex.sdk.core.model.submission;

import f.n.e.y.c;

/**
 * Either field may be null; a product built from a barcode alone has no id.
 */
public class PostSubmissionProduct {
    @c("id") public Long mId;
    @c("barcode") public String mBarcode;

    public PostSubmissionProduct(Long id, String barcode) {
        mId = id;
        mBarcode = barcode;
    }
}
