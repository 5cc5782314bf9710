/*
 * Describes the offer a coupon applies to: an identifier that is either a numeric Id or a string
 * Reference, plus a title and clipped-at time set after construction. toPostSubmissionOffer maps
 * the identifier to the matching PostSubmissionOffer constructor.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;

public class SubmissionOffer {
    public ShmIdentifier mIdentifier;
    public String mTitle;
    public String mClippedAt;

    public SubmissionOffer(ShmIdentifier identifier) {
        mIdentifier = identifier;
    }

    public SubmissionOffer(Integer id) {
        mIdentifier = new ShmIdentifier.Id(id);
    }

    public SubmissionOffer(String reference) {
        mIdentifier = new ShmIdentifier.Reference(reference);
    }

    public ShmIdentifier getId() {
        return mIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setClippedAt(String clippedAt) {
        mClippedAt = clippedAt;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public PostSubmissionOffer toPostSubmissionOffer() {
        // Any identifier that is not an Id is cast to Reference, so the identifier must be one of
        // the two.
        if (mIdentifier instanceof ShmIdentifier.Id) {
            return new PostSubmissionOffer(((ShmIdentifier.Id) mIdentifier).getId());
        } else {
            return new PostSubmissionOffer(((ShmIdentifier.Reference) mIdentifier).getRef());
        }
    }
}
