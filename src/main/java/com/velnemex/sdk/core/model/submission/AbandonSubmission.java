/*
 * Holds a list of coupon ids that Gson serializes under the key coupon_ids, stored as passed in.
 */
package com.velnemex.sdk.core.model.submission;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AbandonSubmission {
    @SerializedName("coupon_ids")
    public List<Integer> mCouponIds;

    public AbandonSubmission(List<Integer> couponIds) {
        mCouponIds = couponIds;
    }
}
