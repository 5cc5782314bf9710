package com.velnemex.sdk.core.model.submission;

import f.n.e.y.c;

import java.util.List;

/**
 * Carries only coupon ids; the given list is stored without copying.
 */
public class AbandonSubmission {
    @c("coupon_ids")
    public List<Integer> mCouponIds;

    public AbandonSubmission(List<Integer> couponIds) {
        mCouponIds = couponIds;
    }
}
