package com.obletix.mobile.foundation.model.offer;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model class for offer restriction data.
 * <p/>
 * Offer restriction models describe the restrictions on an offer and its
 * print and clip counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFOfferRestrictionModel extends LFModel {
    @JsonProperty("CouponId")
    private String mCouponId;
    @JsonProperty("IsRestricted")
    private boolean mIsRestricted;
    @JsonProperty("PrintCount")
    private int mPrintCount;
    @JsonProperty("ClipCount")
    private int mClipCount;

    /**
     * @return offer Id
     */
    public String getCouponId() {
        return mCouponId;
    }

    /**
     * @return true if this offer has any restrictions
     */
    public boolean isRestricted() {
        return mIsRestricted;
    }

    /**
     * @return print count for this offer
     */
    public int getPrintCount() {
        return mPrintCount;
    }

    /**
     * @return clip count for this offer
     */
    public int getClipCount() {
        return mClipCount;
    }

    /**
     * @param couponId offer Id
     */
    public void setCouponId(final String couponId) {
        mCouponId = couponId;
    }

    /**
     * @param isRestricted true if this offer has any restrictions
     */
    public void setIsRestricted(final boolean isRestricted) {
        mIsRestricted = isRestricted;
    }

    /**
     * @param printCount print count for this offer
     */
    public void setPrintCount(final int printCount) {
        mPrintCount = printCount;
    }

    /**
     * @param clipCount clip count for this offer
     */
    public void setClipCount(final int clipCount) {
        mClipCount = clipCount;
    }

    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LFOfferRestrictionModel that = (LFOfferRestrictionModel) o;

        if (mClipCount != that.mClipCount) return false;
        if (mIsRestricted != that.mIsRestricted) return false;
        if (mPrintCount != that.mPrintCount) return false;
        if (mCouponId != null ? !mCouponId.equals(that.mCouponId) : that.mCouponId != null)
            return false;

        return true;
    }

    @Override public int hashCode() {
        int result = (mCouponId != null ? mCouponId.hashCode() : 0) + 5487;
        result = 31 * result + (mIsRestricted ? 1 : 0);
        result = 31 * result + mPrintCount;
        result = 31 * result + mClipCount;
        return result;
    }

    @Override public String toString() {
        return "LFOfferRestrictionModel{" +
                "mCouponId='" + mCouponId + '\'' +
                ", mIsRestricted=" + mIsRestricted +
                ", mPrintCount=" + mPrintCount +
                ", mClipCount=" + mClipCount +
                '}';
    }
}
