/*
 * Holds an offer identifier, an Id or a Reference chosen by constructor, plus a clipped-at time,
 * and converts them into a SubmissionOffer.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;

public class ShmSubmissionOffer {
    public String mClippedAt;
    public ShmIdentifier mIdentifier;

    public ShmSubmissionOffer(Integer id) {
        mIdentifier = new ShmIdentifier.Id(id);
    }

    public void setClippedAt(String clippedAt) {
        mClippedAt = clippedAt;
    }

    public ShmSubmissionOffer(String reference) {
        mIdentifier = new ShmIdentifier.Reference(reference);
    }

    /**
     * Copies the identifier and clipped-at time; the title stays unset.
     */
    public SubmissionOffer toSubmissionOffer() {
        SubmissionOffer submissionOffer = new SubmissionOffer(mIdentifier);
        submissionOffer.setClippedAt(mClippedAt);
        return submissionOffer;
    }
}
