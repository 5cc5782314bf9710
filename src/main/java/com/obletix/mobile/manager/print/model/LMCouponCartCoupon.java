/*
 * Holds one coupon entry of a cart as Jackson reads it from JSON: its id, available count, status,
 * SuppressCPL flag and channel. Equality, hashing and toString cover all five fields on top of
 * what LFModel contributes.
 */
package com.obletix.mobile.manager.print.model;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys the server adds to a coupon beyond these five are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCouponCartCoupon extends LFModel
{
    @JsonProperty("CouponId")
    private String mCouponId;

    /**
     * A missing Available key leaves this primitive at 0, so 0 cannot tell an absent count from a
     * real zero.
     */
    @JsonProperty("Available")
    private int mNumAvailable;

    @JsonProperty("Status")
    private String mStatus;

    /**
     * Likewise, a missing SuppressCPL key reads as false.
     */
    @JsonProperty("SuppressCPL")
    private boolean mSuppressCPL;

    @JsonProperty("Channel")
    private String mChannel;

    public String getCouponId()
    {
        return mCouponId;
    }

    public void setCouponId(String couponId)
    {
        mCouponId = couponId;
    }

    public int getNumAvailable()
    {
        return mNumAvailable;
    }

    public void setNumAvailable(int numAvailable)
    {
        this.mNumAvailable = numAvailable;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public void setStatus(String status)
    {
        this.mStatus = status;
    }

    public boolean getSuppressCPL()
    {
        return mSuppressCPL;
    }

    public void setSuppressCPL(boolean suppressCPL) {
        mSuppressCPL = suppressCPL;
    }

    public String getChannel()
    {
        return mChannel;
    }

    public void setChannel(String channel)
    {
        this.mChannel = channel;
    }

    @Override
    public String toString() {
        // Logs show this object under the literal label LFCouponCartCoupon.
        return "LFCouponCartCoupon{" +
                "mCouponId='" + mCouponId + '\'' +
                ", mNumAvailable=" + mNumAvailable +
                ", mStatus='" + mStatus + '\'' +
                ", mSuppressCPL=" + mSuppressCPL +
                ", mChannel='" + mChannel + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two coupons are equal only when their classes match exactly, LFModel equality passes,
        // and every field matches; two null Strings count as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LMCouponCartCoupon that = (LMCouponCartCoupon) o;

        if (mNumAvailable != that.mNumAvailable) return false;
        if (mSuppressCPL != that.mSuppressCPL) return false;
        if (mChannel != null ? !mChannel.equals(that.mChannel) : that.mChannel != null)
            return false;
        if (mCouponId != null ? !mCouponId.equals(that.mCouponId) : that.mCouponId != null)
            return false;
        if (mStatus != null ? !mStatus.equals(that.mStatus) : that.mStatus != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with the superclass hash and folds in each field with multiplier 31: a null String
        // adds 0 and the flag adds 1 or 0. This keeps the hash consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (mCouponId != null ? mCouponId.hashCode() : 0);
        result = 31 * result + mNumAvailable;
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mSuppressCPL ? 1 : 0);
        result = 31 * result + (mChannel != null ? mChannel.hashCode() : 0);
        return result;
    }
}
