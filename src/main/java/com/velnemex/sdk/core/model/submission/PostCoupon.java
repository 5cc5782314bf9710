/*
 * Wire form of one submission part, built by Coupon.toPostCoupon and serialized by Gson under the
 * annotated keys. It holds the offer, product list, additional proofs, the part key that server
 * errors refer back to, and an optional survey answer.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.model.receipt.PostProof;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostCoupon {
    @SerializedName("offer") public PostSubmissionOffer mOffer;
    @SerializedName("products") public List<PostSubmissionProduct> mProducts;
    @SerializedName("additional_proofs") public List<PostProof> mAdditionalProofs;
    @SerializedName("submission_part_key") public String mSubmissionPartKey;
    /**
     * Not set by the constructor; stays null until setClippedAt is called.
     */
    @SerializedName("quotient_activated_at") public String mClippedAt;
    /**
     * Null when the coupon had no survey answers.
     */
    @SerializedName("survey_answer") public PostSurveyAnswer mSurveyAnswer;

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
