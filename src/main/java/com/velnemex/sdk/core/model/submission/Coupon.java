/*
 * Models one part of a submission: an offer, its products, ids of extra pictures and an optional
 * survey result, tagged with a part key unique within the process. Server error objects are
 * matched to this part by that key in isValid and getErrorHumanMessage. toPostCoupon builds the
 * wire form, resolving each picture id through the upload stack manager.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.errors.ApiErrorObject;
import com.velnemex.sdk.core.managers.UploadStackManager;
import com.velnemex.sdk.core.model.receipt.PostProof;
import com.velnemex.sdk.features.survey.model.SurveyResult;

import java.util.ArrayList;
import java.util.List;

public class Coupon {
    public SubmissionOffer mSubmissionOffer;
    public List<SubmissionProduct> mSubmissionProducts;
    /**
     * Ids looked up in the upload stack manager when the request is built; empty by default, and
     * null only if null is passed to the second constructor.
     */
    public List<Long> mAdditionalPicturesIds;
    public String mSubmissionPartKey;
    public SurveyResult mSurveyResult;

    public Coupon(SubmissionOffer submissionOffer, List<SubmissionProduct> submissionProducts, SurveyResult surveyResult) {
        mSubmissionOffer = submissionOffer;
        mSubmissionProducts = submissionProducts;
        mAdditionalPicturesIds = new ArrayList<>();
        // The key is the creation time in milliseconds as a decimal string, raised above the last
        // key when needed so each is unique, so 1712345678901 becomes "1712345678901".
        mSubmissionPartKey = generateRandomId();
        mSurveyResult = surveyResult;
    }

    public Coupon(SubmissionOffer submissionOffer, List<SubmissionProduct> submissionProducts, List<Long> additionalPicturesIds, SurveyResult surveyResult) {
        this(submissionOffer, submissionProducts, surveyResult);
        // Replaces the empty list made by the delegated constructor; a null list yields no proofs
        // in toPostCoupon.
        mAdditionalPicturesIds = additionalPicturesIds;
    }

    /**
     * Last key handed out, shared by all coupons, so it is read and written only under the class
     * lock.
     */
    private static long sLastPartKey;

    private String generateRandomId() {
        synchronized (Coupon.class) {
            // Two coupons made in the same millisecond 5000 get 5000 and 5001; a third, with the
            // clock still at 5000 or 5001, gets 5002.
            sLastPartKey = Math.max(sLastPartKey + 1, System.currentTimeMillis());
            return String.valueOf(sLastPartKey);
        }
    }

    public List<Long> getAdditionalpicturesIds() {
        return mAdditionalPicturesIds;
    }

    /**
     * generate an error message for an invalid submission part
     *
     * @return a human readable message listing all errors
     */
    public String getErrorHumanMessage(List<ApiErrorObject> apiErrorObjectList) {
        StringBuilder builder = new StringBuilder();
        for (ApiErrorObject apiErrorObject : apiErrorObjectList) {
            // The error's key has equals called on it, so it must not be null; with keys A, B, A
            // and messages x, y, z, part A gets x and z joined by a newline, and no match gives an
            // empty string.
            if (apiErrorObject.getSubmissionPartKey().equals(mSubmissionPartKey)) {
                if (builder.length() != 0) {
                    builder.append("\n");
                }
                builder.append(apiErrorObject.getHumanMessage());
            }
        }
        return builder.toString();
    }

    public SubmissionOffer getOffer() {
        return mSubmissionOffer;
    }

    public List<SubmissionProduct> getProducts() {
        return mSubmissionProducts;
    }

    public String getSubmissionPartKey() {
        return mSubmissionPartKey;
    }

    public SurveyResult getSurveyResult() {
        return mSurveyResult;
    }

    /**
     * Returns false as soon as one error names this part key, and true for an empty list.
     */
    public boolean isValid(List<ApiErrorObject> apiErrorObjectList) {
        for (ApiErrorObject apiErrorObject : apiErrorObjectList) {
            if (apiErrorObject.getSubmissionPartKey().equals(mSubmissionPartKey)) {
                return false;
            }
        }
        return true;
    }

    public PostCoupon toPostCoupon(UploadStackManager uploadStackManager) {
        // The offer is converted unconditionally, so it must be set; null product or picture lists
        // become empty lists.
        PostSubmissionOffer postSubmissionOffer = mSubmissionOffer.toPostSubmissionOffer();

        List<PostSubmissionProduct> postSubmissionProductList = new ArrayList<>();
        if (mSubmissionProducts != null) {
            for (SubmissionProduct submissionProduct : mSubmissionProducts) {
                postSubmissionProductList.add(submissionProduct.toPostSubmissionProduct());
            }
        }

        List<PostProof> postProofList = new ArrayList<>();
        if (mAdditionalPicturesIds != null) {
            for (Long picId : mAdditionalPicturesIds) {
                postProofList.add(uploadStackManager.getPicture(picId).toPostProof());
            }
        }

        // A survey answer is sent only when a result exists and has answers; otherwise the field
        // is null.
        PostSurveyAnswer postSurveyAnswer = mSurveyResult != null && !mSurveyResult.getAnswers().isEmpty() ? PostSurveyAnswer.Companion.from(mSurveyResult) : null;

        return new PostCoupon(postSubmissionOffer, postSubmissionProductList, postProofList, mSubmissionPartKey, postSurveyAnswer);
    }
}
