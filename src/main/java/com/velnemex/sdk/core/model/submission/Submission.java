/*
 * Groups one submission's coupons with a chain, continuity refs and shared picture ids.
 * toPostSubmission converts each coupon and shared picture through the upload stack manager into a
 * PostSubmission.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.managers.UploadStackManager;
import com.velnemex.sdk.core.model.receipt.PostProof;
import com.velnemex.sdk.core.model.upload.Picture;

import java.util.ArrayList;
import java.util.List;

public class Submission {
    public List<Coupon> mCoupons;
    /**
     * Shared picture ids; starts empty and must stay non-null for toPostSubmission.
     */
    public List<Long> mGroupPicturesIds;
    public String mChain;
    public List<String> mContinuityRefs;

    public Submission(List<Coupon> coupons, String chain, List<String> continuityRefs) {
        mCoupons = coupons;
        mChain = chain;
        mContinuityRefs = continuityRefs;
        mGroupPicturesIds = new ArrayList<>();
    }

    public String getChain() {
        return mChain;
    }

    public List<String> getContinuityRefs() {
        return mContinuityRefs;
    }

    public List<Coupon> getCoupons() {
        return mCoupons;
    }

    public List<Long> getGroupPicturesIds() {
        return mGroupPicturesIds;
    }

    public PostSubmission toPostSubmission(UploadStackManager uploadStackManager) {
        List<PostCoupon> postCouponList = new ArrayList<>();
        // mCoupons is iterated without a null check, so it must be non-null; an empty list gives
        // an empty coupon list.
        for (Coupon coupon : mCoupons) {
            postCouponList.add(coupon.toPostCoupon(uploadStackManager));
        }

        List<PostProof> postProofList = new ArrayList<>();
        for (Long picId : mGroupPicturesIds) {
            Picture picture = uploadStackManager.getPicture(picId);
            // Each shared picture has its step id cleared before conversion, unlike coupon
            // pictures in Coupon.toPostCoupon.
            picture.setStepId(null);
            postProofList.add(picture.toPostProof());
        }

        return new PostSubmission(postCouponList, postProofList, mChain, mContinuityRefs);
    }
}
