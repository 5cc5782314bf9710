/*
 * Top-level request body for a submission: wire-form coupons, shared proofs, chain and continuity
 * refs, plus a location set afterwards through setLocation. Submission.toPostSubmission uses the
 * four-argument constructor; the other two leave continuity refs null, and the two-argument form
 * leaves the proofs null as well.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.model.receipt.PostProof;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostSubmission {
    @SerializedName("submission") public List<PostCoupon> mCoupons;
    /**
     * Proofs that belong to the whole submission rather than to one coupon, read back through
     * getCommonProofs.
     */
    @SerializedName("proofs") public List<PostProof> mGroupProofs;
    @SerializedName("chain") public String mChain;
    @SerializedName("quotient_continuity_refs") public List<String> mContinuityRefs;
    /**
     * Not set by any constructor; null until setLocation is called.
     */
    @SerializedName("location") public Location mLocation;

    public PostSubmission(List<PostCoupon> coupons, List<PostProof> groupProofs, String chain, List<String> continuityRefs) {
        mCoupons = coupons;
        mGroupProofs = groupProofs;
        mChain = chain;
        mContinuityRefs = continuityRefs;
    }

    public String getChain() {
        return mChain;
    }

    public List<PostProof> getCommonProofs() {
        return mGroupProofs;
    }

    public List<String> getContinuityRefs() {
        return mContinuityRefs;
    }

    public List<PostCoupon> getCoupons() {
        return mCoupons;
    }

    public PostSubmission(List<PostCoupon> coupons, String chain, List<PostProof> groupProofs) {
        mCoupons = coupons;
        mGroupProofs = groupProofs;
        mChain = chain;
    }

    public PostSubmission(List<PostCoupon> coupons, String chain) {
        mCoupons = coupons;
        mChain = chain;
    }

    public void setLocation(final Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }
}
