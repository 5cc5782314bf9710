package com.velnemex.sdk.core.model.submission;

import f.n.e.y.c;

/**
 * Exactly one of id or ref is set, depending on the constructor.
 */
public class PostSubmissionOffer {
    @c("id") public Integer mId;
    @c("ref") public String mReference;

    public PostSubmissionOffer(Integer id) {
        mId = id;
    }

    public PostSubmissionOffer(String reference) {
        mReference = reference;
    }
}
