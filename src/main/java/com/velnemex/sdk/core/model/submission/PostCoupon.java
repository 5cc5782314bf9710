package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.model.receipt.PostProof;

import f.n.e.y.c;

import java.util.List;

/**
 * Outgoing form of one submission part. The constructor does not take the clip time, so it stays
 * null until setClippedAt is called.
 */
public class PostCoupon {
    @c("offer") public PostSubmissionOffer mOffer;
    @c("products") public List<PostSubmissionProduct> mProducts;
    @c("additional_proofs") public List<PostProof> mAdditionalProofs;
    @c("submission_part_key") public String mSubmissionPartKey;
    @c("quotient_activated_at") public String mClippedAt;
    @c("survey_answer") public PostSurveyAnswer mSurveyAnswer;

    public PostCoupon(PostSubmissionOffer offer, List<PostSubmissionProduct> postSubmissionProductList, List<PostProof> postProofList, String submissionPartKey, PostSurveyAnswer surveyAnswer) {
        mOffer = offer;
        mProducts = postSubmissionProductList;
        mAdditionalProofs = postProofList;
        mSubmissionPartKey = submissionPartKey;
        mSurveyAnswer = surveyAnswer;
    }

    public PostSubmissionOffer getOffer() {
        return mOffer;
    }

    public List<PostSubmissionProduct> getProducts() {
        return mProducts;
    }

    public void setClippedAt(String clippedAt) {
        mClippedAt = clippedAt;
    }
}
