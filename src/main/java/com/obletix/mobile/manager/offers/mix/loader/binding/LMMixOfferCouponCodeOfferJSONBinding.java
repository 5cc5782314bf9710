/*
 * Holds one coupon-code offer that Jackson binds from capitalised and snake_case JSON keys, and
 * converts it into an LFCouponCodeModel with a nested merchant model. getOfferModel copies most
 * fields directly and hands the small decisions to helpers: the coupon type, the exclusive and
 * free-shipping flags and a default popularity.
 */
package com.obletix.mobile.manager.offers.mix.loader.binding;

import android.text.TextUtils;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LMMixOfferCouponCodeOfferJSONBinding {

    @JsonProperty("ID")
    public String mId;

    @JsonProperty("CategoryName")
    public String mCategoryName;

    @JsonProperty("Popularity")
    public Double mPopularity;

    @JsonProperty("MerchantName")
    public String mMerchantName;

    @JsonProperty("NormalizedMerchantName")
    public String mNormalizedMerchantName;

    @JsonProperty("RetailerID")
    public int mRetailerId;

    @JsonProperty("Summary")
    public String mSummary;

    @JsonProperty("Description")
    public String mDescription;

    @JsonProperty("Code")
    public String mCode;

    @JsonProperty("URL")
    public String mUrl;

    @JsonProperty("Freeship")
    public int mFreeship;

    @JsonProperty("exclusive_offer")
    public String mExclusiveOffer;

    /**
     * ExpiryDate and StartDate are bound straight to Date by Jackson, so their accepted format
     * rests on the mapper's date handling rather than on this class.
     */
    @JsonProperty("ExpiryDate")
    public Date mExpirationDate;

    @JsonProperty("StartDate")
    public Date mStartDate;

    @JsonProperty("MerchantImgUrlLg")
    public String mMerchantImageUrlLarge;

    @JsonProperty("MerchantImgUrlSm")
    public String mMerchantImageUrlSmall;

    @JsonProperty("printable_coupon_kv_tag")
    public String mPrintableCouponKvTag;

    @JsonProperty("coupon_image_url_kv_tag")
    public String mCouponImageUrlKvTag;

    public LFBaseOfferModel getOfferModel() {

        final LFMerchantModel merchantModel = new LFMerchantModel();
        // String.valueOf turns an absent normalized name into the text "null" rather than a null
        // id.
        merchantModel.setMerchantId(String.valueOf(mNormalizedMerchantName));
        merchantModel.setMerchantName(mMerchantName);
        merchantModel.setImageUrl(mMerchantImageUrlSmall);
        merchantModel.setImageUrlLarge(mMerchantImageUrlLarge);

        final LFCouponCodeModel couponCodeModel = new LFCouponCodeModel();
        couponCodeModel.setOfferId(mId);
        couponCodeModel.setCategoryName(mCategoryName);
        couponCodeModel.setShortDescription(mSummary);
        couponCodeModel.setLongDescription(mDescription);
        couponCodeModel.setMerchant(merchantModel);
        couponCodeModel.setStartDate(mStartDate);
        couponCodeModel.setExpirationDate(mExpirationDate);
        couponCodeModel.setCouponCode(mCode);
        couponCodeModel.setCouponCodeType(getCouponCodeType(mPrintableCouponKvTag, mCouponImageUrlKvTag, mCode));
        couponCodeModel.setExclusiveOffer(isExclusiveOffer(mExclusiveOffer));
        couponCodeModel.setFreeShipping(isFreeShipping(mFreeship));
        couponCodeModel.setPopularity(getPopularity(mPopularity));
        couponCodeModel.setRedemptionURL(mUrl);
        // The coupon image tag serves twice: as the print image URL here and, in
        // getCouponCodeType, to choose between hosted and external printables.
        couponCodeModel.setPrintImageURL(mCouponImageUrlKvTag);

        return couponCodeModel;
    }

    /**
     * Starts at CLICK_TO_SAVE. A printable tag of exactly "1" wins over any code: it gives
     * HOSTED_PRINTABLE with an image URL, or EXTERNAL_PRINTABLE when that URL is null or empty.
     * Otherwise a code with any non-space character gives GET_CODE; a code of only spaces stays
     * CLICK_TO_SAVE.
     */
    protected LFCouponCodeModel.LFCouponCodeType getCouponCodeType(final String printableCouponKvTag, final String printableCouponImageUrl,
                                                                   final String code) {
        LFCouponCodeModel.LFCouponCodeType couponCodeType = LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE;

        if (TextUtils.equals("1", printableCouponKvTag)) {
            couponCodeType = LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE;

            if (TextUtils.isEmpty(printableCouponImageUrl)) {
                couponCodeType = LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE;
            }

        } else if (!TextUtils.isEmpty(code) && code.replaceAll(" ", "").length() > 0) {
            couponCodeType = LFCouponCodeModel.LFCouponCodeType.GET_CODE;
        }

        return couponCodeType;
    }

    protected boolean isExclusiveOffer(final String exclusiveOfferTag) {
        // True only for exactly "1"; null, empty, "0" or "true" all give false.
        return (TextUtils.isEmpty(exclusiveOfferTag) ? false : ("1".equals(exclusiveOfferTag) ? true : false));
    }

    protected boolean isFreeShipping(final int freeShippingTag) {
        // A missing Freeship key leaves the primitive field at 0, so only an explicit 1 means free
        // shipping.
        return (1 == freeShippingTag);
    }

    protected double getPopularity(final Double popularityTag) {
        // Falls back to 0.0 when Popularity was absent or null, so unboxing never meets a null.
        return popularityTag == null ? 0.0 : popularityTag;
    }

}
