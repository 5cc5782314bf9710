/*
 * Maps one offer object from the CPR Offers JSON onto public fields, which Jackson fills by
 * matching each @JsonProperty name and which skip any key the class does not declare, so extra
 * server fields do not break parsing. LMCPROffersLoader gets these objects from the "offer" key of
 * each entry in the response's offers array and copies selected fields into a base offer model.
 */
package com.obletix.mobile.manager.shared.loader;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The following class is responsible for mapping JSON from CPR's Offers API to an object.
 *
 * @see com.fasterxml.jackson.databind.ObjectMapper
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCPROfferJSONBinding {

    /**
     * Named values for the integer type field that is read into mType.
     */
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_LOCAL = 23;
    public static final int TYPE_LOYALTY_CARD = 26;
    public static final int TYPE_STANDARD_AND_LOYALTY_CARD = 27;
    
    /**
     * One element of the stores array; its int fields keep 0 when the JSON leaves the key out.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Store {
        @JsonProperty("store_id") public String mStoreId;
        @JsonProperty("store_coupon_id") public String mStoreCouponId;
        @JsonProperty("card_slot_limit") public int mCardSlotLimit;
        @JsonProperty("store_offer_status") public int mStoreOfferStatus;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LMRewardCategory {
    	@JsonProperty("category_name") public String mCategoryName;
    	@JsonProperty("reward_quantity") public int mRewardQuantity;
    	@JsonProperty("required_quantity") public int mRequiredQuantity;
    }

    /**
     * Slot arrives as text; the offers loader parses it into the offer rank and uses 0 as the
     * fallback.
     */
    @JsonProperty("slot") public String mSlot;

    @JsonProperty("stores") public Store[] mStores;

    @JsonProperty("coupon_id") public String mCouponId;

    /**
     * These three dates are copied unchanged into the start, expiration and shutoff dates of the
     * base offer model.
     */
    @JsonProperty("activation_date") public Date mActivationDate;

    @JsonProperty("expiration_date") public Date mExpirationDate;

    @JsonProperty("shutoff_date") public Date mShutoffDate;
    
    @JsonProperty("offer_gs1") public String mOfferGS1;
    
    @JsonProperty("offer_upc") public String mOfferUPC;

    /**
     * Holds the type number that the TYPE_ constants above name.
     */
    @JsonProperty("type") public int mType;

    @JsonProperty("brand") public String mBrand;

    /**
     * Copied into the base model as the savings amount.
     */
    @JsonProperty("value") public int mValue;

    @JsonProperty("category_id") public String mCategoryId;

    @JsonProperty("top_level_category_id") public String mTopLevelCategoryId;

    @JsonProperty("category_description") public String mCategoryDescription;

    @JsonProperty("top_level_category_description")
    public String mTopLevelCategoryDescription;

    @JsonProperty("offer_print_detail") public String mOfferPrintDetail;

    @JsonProperty("short_description") public String mShortDescription;

    @JsonProperty("redemption_text") public String mRedemptionText;

    @JsonProperty("offer_summary_top") public String mOfferSummaryTop;

    @JsonProperty("offer_summary_detail") public String mOfferSummaryDetail;

    @JsonProperty("offer_disclaimer") public String mOfferDisclaimer;

    @JsonProperty("redemption_frequency") public String mRedemptionFrequency;
    
    @JsonProperty("redemption_limit") public int mRedemptionLimit;

    @JsonProperty("digital_offer") public boolean mDigitalOffer;

    /**
     * Only the end of the image URL; the offers loader puts the response-level image_url_prefix in
     * front of it.
     */
    @JsonProperty("image_url_suffix") public String mImageUrlSuffix;

    @JsonProperty("burst_text") public String mBurstText;
    
    @JsonProperty("reward_category") public LMRewardCategory mRewardCategory;

}
