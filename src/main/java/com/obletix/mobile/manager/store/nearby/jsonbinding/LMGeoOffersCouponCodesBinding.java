/*
 * Turns coupon-code entries from the geo-offers response into coupon models, each with a merchant
 * built from the name and image fields. JsonProperty maps the capitalised response keys onto the
 * prefixed fields. The list method converts entries in order. The per-item method copies fields
 * and derives the coupon type, the exclusive and free-shipping flags and the popularity through
 * small helpers, which treat missing tags as false or zero.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import android.text.TextUtils;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LMGeoOffersCouponCodesBinding {
    @JsonProperty("ID")
    public String mId;

    @JsonProperty("Description")
    public String mDescription;

    @JsonProperty("Summary")
    public String mSummary;

    @JsonProperty("StartDate")
    public Date mStartDate;

    @JsonProperty("ExpiryDate")
    public Date mExpirationDate;

    @JsonProperty("MerchantImgUrlSm")
    public String mMerchantImageUrlSmall;

    @JsonProperty("MerchantImgUrlLg")
    public String mMerchantImageUrlLarge;

    @JsonProperty("URL")
    public String mUrl;

    @JsonProperty("MerchantName")
    public String mMerchantName;

    @JsonProperty("NormalizedMerchantName")
    public String mNormalizedMerchantName;

    @JsonProperty("CategoryName")
    public String mCategoryName;

    @JsonProperty("Code")
    public String mCode;

    @JsonProperty("exclusive_offer")
    public String mExclusiveOffer;

    @JsonProperty("printable_coupon_kv_tag")
    public String mPrintableCouponKvTag;

    @JsonProperty("coupon_image_url_kv_tag")
    public String mCouponImageUrlKvTag;

    /**
     * Boxed so that an absent value stays null; getPopularity turns null into 0.0.
     */
    @JsonProperty("Popularity")
    public Double mPopularity;

    /**
     * Primitive ints read as 0 when their key is absent, which isFreeShipping treats as no free
     * shipping.
     */
    @JsonProperty("RetailerID")
    public int mRetailerId;

    @JsonProperty("Freeship")
    public int mFreeship;

    /**
     * A null list yields an empty list, not null. Entries keep their order, and each must be
     * non-null because convertToModel reads its fields directly.
     */
    public static List<LFCouponCodeModel> convertToModel(List<LMGeoOffersCouponCodesBinding> bindingObject) {
        List<LFCouponCodeModel> coupons = new ArrayList<>();
        if (bindingObject != null) {
            for (LMGeoOffersCouponCodesBinding binding : bindingObject) {
                LFCouponCodeModel couponCodeModel = convertToModel(binding);
                coupons.add(couponCodeModel);
            }
        }
        return coupons;
    }

    protected static LFCouponCodeModel convertToModel(LMGeoOffersCouponCodesBinding binding) {
        LFMerchantModel merchantModel = new LFMerchantModel();
        merchantModel.setMerchantId(String.valueOf(binding.mNormalizedMerchantName));
        merchantModel.setMerchantName(binding.mMerchantName);
        merchantModel.setImageUrl(binding.mMerchantImageUrlSmall);
        merchantModel.setImageUrlLarge(binding.mMerchantImageUrlLarge);

        LFCouponCodeModel couponCodeModel = new LFCouponCodeModel();
        couponCodeModel.setOfferId(binding.mId);
        couponCodeModel.setCategoryName(binding.mCategoryName);
        couponCodeModel.setShortDescription(binding.mSummary);
        couponCodeModel.setLongDescription(binding.mDescription);
        couponCodeModel.setMerchant(merchantModel);
        couponCodeModel.setStartDate(binding.mStartDate);
        couponCodeModel.setExpirationDate(binding.mExpirationDate);
        couponCodeModel.setCouponCode(binding.mCode);
        couponCodeModel.setCouponCodeType(getCouponCodeType(binding.mPrintableCouponKvTag, binding.mCouponImageUrlKvTag, binding.mCode));
        couponCodeModel.setExclusiveOffer(isExclusiveOffer(binding.mExclusiveOffer));
        couponCodeModel.setFreeShipping(isFreeShipping(binding.mFreeship));
        couponCodeModel.setPopularity(getPopularity(binding.mPopularity));
        couponCodeModel.setRedemptionURL(binding.mUrl);
        // The print image URL is the same value getCouponCodeType uses to tell hosted from
        // external printable coupons.
        couponCodeModel.setPrintImageURL(binding.mCouponImageUrlKvTag);
        return couponCodeModel;
    }

    /**
     * The printable tag wins. A tag of exactly "1" gives HOSTED_PRINTABLE when an image URL is
     * present and EXTERNAL_PRINTABLE when that URL is null or empty, whatever the code. Otherwise
     * a code with at least one character other than a space gives GET_CODE. Everything else, such
     * as a null code or "   ", stays CLICK_TO_SAVE.
     */
    protected static LFCouponCodeModel.LFCouponCodeType getCouponCodeType(String printableCouponKvTag, String printableCouponImageUrl, String code) {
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

    protected static boolean isExclusiveOffer(String exclusiveOfferTag) {
        // Only the exact string "1" is true; null, empty, "0" or "true" all give false.
        return TextUtils.isEmpty(exclusiveOfferTag) ? false : "1".equals(exclusiveOfferTag);
    }

    protected static boolean isFreeShipping(int freeShippingTag) {
        // Only 1 counts, so 0 from an absent key or any other number is false.
        return freeShippingTag == 1;
    }

    protected static double getPopularity(Double popularityTag) {
        return popularityTag == null ? 0.0 : popularityTag;
    }
}
