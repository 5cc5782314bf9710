/*
 * Holds the server's reply about a coupon cart as Jackson reads it from JSON: the cart token,
 * timestamp, error code and text, and the cart's coupons. Both cart loaders in this package
 * deserialize into it. Cart fields and error fields sit side by side, and nothing here decides
 * success, so callers inspect the error code themselves.
 */
package com.obletix.mobile.manager.print.model;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Keys beyond these five are ignored instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCouponCartModel extends LFModel
{
    @JsonProperty("CartToken")
    private String mCartToken;

    @JsonProperty("TimeStamp")
    private String mTimeStamp;

    /**
     * The error code is kept as a String, so callers compare text, not numbers.
     */
    @JsonProperty("ErrorCode")
    private String mErrorCode;

    @JsonProperty("ErrorString")
    private String mErrorString;

    /**
     * This stays null when the Coupons key is absent, so check it before iterating.
     */
    @JsonProperty("Coupons")
    private List<LMCouponCartCoupon> mCoupons;

    public String getCartToken()
    {
        return mCartToken;
    }

    public void setCartToken(String cartToken)
    {
        mCartToken = cartToken;
    }

    public String getTimeStamp()
    {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        mTimeStamp = timeStamp;
    }

    public String getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode)
    {
        mErrorCode = errorCode;
    }

    public String getErrorString()
    {
        return mErrorString;
    }

    public void setErrorString(String errorString)
    {
        mErrorString = errorString;
    }

    public List<LMCouponCartCoupon> getCoupons()
    {
        // Returns the list held by this model, not a copy, so a caller's changes alter the model.
        return mCoupons;
    }

    public void setCoupons(List<LMCouponCartCoupon> coupons)
    {
        this.mCoupons = coupons;
    }

    @Override
    public String toString() {
        // Coupons print through the list's toString, which calls each coupon's own toString, under
        // the literal label LFCouponCartModel.
        return "LFCouponCartModel{" +
                "mCartToken='" + mCartToken + '\'' +
                ", mTimeStamp='" + mTimeStamp + '\'' +
                ", mErrorCode='" + mErrorCode + '\'' +
                ", mErrorString='" + mErrorString + '\'' +
                ", mCoupons=" + mCoupons +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LMCouponCartModel that = (LMCouponCartModel) o;

        if (mCartToken != null ? !mCartToken.equals(that.mCartToken) : that.mCartToken != null)
            return false;
        // List equality compares coupons pairwise in order using LMCouponCartCoupon.equals, so the
        // same coupons in a different order make two carts unequal.
        if (mCoupons != null ? !mCoupons.equals(that.mCoupons) : that.mCoupons != null)
            return false;
        if (mErrorCode != null ? !mErrorCode.equals(that.mErrorCode) : that.mErrorCode != null)
            return false;
        if (mErrorString != null ? !mErrorString.equals(that.mErrorString) : that.mErrorString != null)
            return false;
        if (mTimeStamp != null ? !mTimeStamp.equals(that.mTimeStamp) : that.mTimeStamp != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals checks, in a different order; the order only
        // changes the value, not the agreement with equals.
        int result = super.hashCode();
        result = 31 * result + (mCartToken != null ? mCartToken.hashCode() : 0);
        result = 31 * result + (mTimeStamp != null ? mTimeStamp.hashCode() : 0);
        result = 31 * result + (mErrorCode != null ? mErrorCode.hashCode() : 0);
        result = 31 * result + (mErrorString != null ? mErrorString.hashCode() : 0);
        result = 31 * result + (mCoupons != null ? mCoupons.hashCode() : 0);
        return result;
    }
}
