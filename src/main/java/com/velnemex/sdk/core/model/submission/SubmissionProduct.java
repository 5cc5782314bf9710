/*
 * Product in a submission with id, barcode and name; toPostSubmissionProduct copies only id and
 * barcode.
 */
package com.velnemex.sdk.core.model.submission;

public class SubmissionProduct {
    public Long mId;
    public String mBarcode;
    /**
     * Transient, so Gson and Java serialization skip it.
     */
    public transient String mName;

    public SubmissionProduct(String barcode) {
        mBarcode = barcode;
    }

    public SubmissionProduct(Long id, String barcode, String name) {
        mId = id;
        mBarcode = barcode;
        mName = name;
    }

    public PostSubmissionProduct toPostSubmissionProduct() {
        return new PostSubmissionProduct(mId, mBarcode);
    }
}
