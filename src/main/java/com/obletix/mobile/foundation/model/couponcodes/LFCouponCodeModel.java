package com.obletix.mobile.foundation.model.couponcodes;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Representation of a coupon code offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFCouponCodeModel extends LFBaseOfferModel {
    /**
     * Coupon code type enum.
     */
    public enum LFCouponCodeType {
        /**
         * Under Jackson's default enum handling the JSON value must match a constant name, so
         * renaming a constant changes what is read and written.
         */
        UNKNOWN,
        GET_CODE,
        CLICK_TO_SAVE,
        HOSTED_PRINTABLE,
        EXTERNAL_PRINTABLE,
    }

    //CheckStyle:OFF
    @JsonProperty("Merchant")
    private LFMerchantModel mMerchant;

    /**
     * UNKNOWN is used when no type is set. The setter does not block null, so the getter can
     * return null after setCouponCodeType(null).
     */
    @JsonProperty("CouponCodeType")
    private LFCouponCodeType mCouponCodeType = LFCouponCodeType.UNKNOWN;

    @JsonProperty("CouponCode")
    private String mCouponCode;

    @JsonProperty("RedemptionURL")
    private String mRedemptionURL;

    @JsonProperty("PrintImageURL")
    private String mPrintImageURL;

    /**
     * Popularity and the two flags are primitives. When absent from the JSON they stay 0.0 and
     * false, so a missing value looks the same as an explicit zero or false.
     */
    @JsonProperty("Popularity")
    private double mPopularity;

    @JsonProperty("FreeShipping")
    private boolean mFreeShipping;

    @JsonProperty("ExclusiveOffer")
    private boolean mExclusiveOffer;
    //CheckStyle:ON

    /**
     * Returns the merchant model (name and id)
     *
     * @return merchant model
     */
    public LFMerchantModel getMerchant() {
        return mMerchant;
    }

    /**
     * Sets the merchant name and id
     *
     * @param merchant - the merchant model
     */
    public void setMerchant(LFMerchantModel merchant) {
        mMerchant = merchant;
    }

    /**
     * Returns the coupon code type
     *
     * @return coupon code type
     */
    public LFCouponCodeType getCouponCodeType() {
        return mCouponCodeType;
    }

    /**
     * Sets the coupon code type
     *
     * @param couponCodeType - the coupon code type.
     */
    public void setCouponCodeType(LFCouponCodeType couponCodeType) {
        mCouponCodeType = couponCodeType;
    }

    /**
     * Returns the coupon code
     *
     * @return coupon code
     */
    public String getCouponCode() {
        return mCouponCode;
    }

    /**
     * Sets the coupon code
     *
     * @param couponCode - the coupon code
     */
    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    /**
     * Returns the url where to redeem the coupon code
     *
     * @return url to redeem the coupon code
     */
    public String getRedemptionURL() {
        return mRedemptionURL;
    }

    /**
     * Sets the redemption url
     *
     * @param redemptionURL - the redemption url
     */
    public void setRedemptionURL(String redemptionURL) {
        mRedemptionURL = redemptionURL;
    }

    /**
     * Returns the print url
     *
     * @return url for the print image
     */
    public String getPrintImageURL() {
        return mPrintImageURL;
    }

    /**
     * Sets the print image url
     *
     * @param printImageURL - the print image url
     */
    public void setPrintImageURL(String printImageURL) {
        mPrintImageURL = printImageURL;
    }

    /**
     * Returns the popularity of the coupon
     *
     * @return popularity
     */
    public double getPopularity() {
        return mPopularity;
    }

    /**
     * Sets the popularity of the coupon
     *
     * @param popularity - the popularity.
     */
    public void setPopularity(double popularity) {
        mPopularity = popularity;
    }

    /**
     * Returns true if the coupon offer free shipping
     *
     * @return true if free shipping false if not
     */
    public boolean isFreeShipping() {
        return mFreeShipping;
    }

    /**
     * Set to true if the coupon offer free shipping
     *
     * @param freeShipping - the free shipping status of the coupon.
     */
    public void setFreeShipping(boolean freeShipping) {
        mFreeShipping = freeShipping;
    }

    /**
     * Returns true if the coupon is marked as exclusive offer
     *
     * @return true if an exclusive offer or false
     */
    public boolean isExclusiveOffer() {
        return mExclusiveOffer;
    }

    /**
     * Set to true if the coupon is marked as exclusive offer
     *
     * @param exclusiveOffer - the exclusive offer status of the coupon.
     */
    public void setExclusiveOffer(boolean exclusiveOffer) {
        mExclusiveOffer = exclusiveOffer;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LFCouponCodeModel{");
        sb.append("mMerchant=").append(mMerchant);
        sb.append(", mCouponCodeType=").append(mCouponCodeType);
        sb.append(", mCouponCode='").append(mCouponCode).append('\'');
        sb.append(", mRedemptionURL='").append(mRedemptionURL).append('\'');
        sb.append(", mPrintImageURL='").append(mPrintImageURL).append('\'');
        sb.append(", mPopularity=").append(mPopularity);
        sb.append(", mFreeShipping=").append(mFreeShipping);
        sb.append(", mExclusiveOffer=").append(mExclusiveOffer);
        // The superclass text is appended after the closing brace, so fields from LFBaseOfferModel
        // appear outside the braces.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
