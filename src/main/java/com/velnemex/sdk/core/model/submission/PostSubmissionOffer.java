/*
 * Names an offer on the wire by numeric id or string ref; each constructor sets one field and
 * leaves the other null.
 */
package com.velnemex.sdk.core.model.submission;

import com.google.gson.annotations.SerializedName;

public class PostSubmissionOffer {
    @SerializedName("id") public Integer mId;
    @SerializedName("ref") public String mReference;

    public PostSubmissionOffer(Integer id) {
        mId = id;
    }

    public PostSubmissionOffer(String reference) {
        mReference = reference;
    }
}
