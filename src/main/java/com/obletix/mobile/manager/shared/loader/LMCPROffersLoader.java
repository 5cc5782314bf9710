/*
 * Builds CPR Offers requests and turns their JSON replies into a list of subclass offer models.
 * formOffersRequest checks the offer type, builds a path of type, scope and optional zip plus
 * query parameters, then passes it to the signed formCPRRequest of the base class. The response
 * class given to the superclass makes the JSON loader parse replies into LMCPROffersJSONBinding,
 * which postProcessData checks for before handing each offer to the subclass through
 * getCouponModel. setCommonCPROffersBindingsToBaseOfferModel is a shared helper for copying the
 * standard fields inside getCouponModel.
 */
package com.obletix.mobile.manager.shared.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.util.LFNumberUtils;
import com.obletix.mobile.foundation.util.LFStringUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The following class loads offers from CPR's Offers endpoint.
 *
 * @param <T> offer model
 *
 * @see com.obletix.mobile.foundation.loader.LFJSONLoader
 */
public abstract class LMCPROffersLoader<T extends LFBaseOfferModel> extends LMCPRLoader<List<T>> {

    /**
     * ALL adds no scope segment to the path, because it falls to the default branch of the switch
     * in formOffersRequest.
     */
    public enum OfferScope { NATIONAL, GEO_TARGETED, ALL };

    /**
     * Offer type values 1 to 4 become the path segments pah, s2c, local and all; validateOfferType
     * rejects any other value.
     */
    public static final int OFFER_TYPE_PAH = 1;

    public static final int OFFER_TYPE_S2C = 2;

    public static final int OFFER_TYPE_LOCAL = 3;

    public static final int OFFER_TYPE_ALL = 4;

    /**
     * Sent on every offers request, together with whatever scope parameters are added later.
     */
    protected static final String QUERY_PARAM_INCLUDE_OFFER_ITEMS =
        "include_offer_items";

    protected static final String QUERY_PARAM_INCLUDE_OFFER_ITEMS_VALUE =
        "false";

    public LMCPROffersLoader(LMConfigurationManager configManager,
        LMDeviceManager deviceManager,
        LMApplicationManager applicationManager) {
        // The response class tells the base JSON loader what to parse into, so postProcessData's
        // instanceof check matches it.
        super(LMCPROffersJSONBinding.class,
            configManager,
            deviceManager,
            applicationManager);
    }

    /**
     * Initiates an request to CPR using the MSO frameworks CPR functionality to retrieve offers.
     * The geo-targeted, national, or all coupons may be requested.
     *
     * @param offerType type of offers to request: OFFER_TYPE_PAH, OFFER_TYPE_S2C,
     *  OFFER_TYPE_LOCAL or OFFER_TYPE_ALL.
     * @param zipCode the zip code to search with optional.
     * @param location the location with lat, lng to search with optional.
     * @param offerScope the offer scope
     * @return true if the request was created and send, or false otherwise
     */
    public boolean formOffersRequest(int offerType, String zipCode, LFLocation location,
        OfferScope offerScope) {
        // An unknown type throws IllegalArgumentException here, before any request work starts.
        validateOfferType(offerType);

        boolean retval = false;
        
        // The request is skipped only for GEO_TARGETED with a non-empty zip that is not five valid
        // digits, even when a location is given. For example, GEO_TARGETED with "1234" returns
        // false, but NATIONAL with "1234" goes ahead because the zip is unused there.
        if (TextUtils.isEmpty(zipCode) ||
            LFStringUtils.isValid5DigitZipCode(zipCode) ||
            offerScope != OfferScope.GEO_TARGETED) {
        
            Map<String, String> queryParameters = new HashMap<String, String>();
    
            queryParameters.put(QUERY_PARAM_INCLUDE_OFFER_ITEMS,
                QUERY_PARAM_INCLUDE_OFFER_ITEMS_VALUE);
    
            // Example: OFFER_TYPE_S2C, GEO_TARGETED, zip "12345" and no location give
            // "/s2c/geotargeted/12345"; the base class puts host, "offers" and pid in front of
            // this.
            String remainingPath = "/" + getOfferTypeString(offerType);
    
            // A null offerScope that gets past the check above throws NullPointerException here,
            // as any switch on a null enum does.
            switch (offerScope) {
                case NATIONAL:
                    remainingPath += "/national";
                    break;
                case GEO_TARGETED:
                    remainingPath += "/geotargeted";
    
                    // A location wins over the zip code, and only one of them is sent.
                    if (location != null) {
                        // Locale.US keeps the decimal point a '.', and %f gives six decimals, for
                        // example "40.712800,-74.006000".
                        String latlng =
                            String.format(Locale.US, "%f,%f", location.getLatitude(),
                                location.getLongitude());
    
                        queryParameters.put("latlng", latlng);
                    } else if (LFStringUtils.isValid5DigitZipCode(zipCode)) {
                        remainingPath += ("/" + zipCode);
                    }
                    break;
                default:
                    break;
            }
    
            // Returns false if the base class finds no host URL, a pid of 0 or no signature.
            retval = formCPRRequest("offers", remainingPath, queryParameters);
        }
        
        return retval;
    }

    protected String getOfferTypeString(int offerType) {
        // Unknown types log an assertion and give an empty string, but formOffersRequest validates
        // the type first.
        String retval = "";

        switch (offerType) {
            case OFFER_TYPE_PAH:
                retval = "pah";
                break;
            case OFFER_TYPE_S2C:
                retval = "s2c";
                break;
            case OFFER_TYPE_LOCAL:
                retval = "local";
                break;
            case OFFER_TYPE_ALL:
                retval = "all";
                break;
            default:
                LFLog.assertFail("LFLoader",
                    "Invalid offer type provided!");
                break;
        }

        return retval;
    }

    @Override
    protected List<T> postProcessData(Object data, LFError errorOut)
            throws LFLoader.LFLoaderException {
        // The HTTP status comes from the response the base loader kept, not from the parsed data.
        LFHttpUrlResponse response = mResponse;

        // Validate response from server
        if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // Any status other than 200 fails the load, and that includes other 2xx codes.
            throw new LFLoader.LFLoaderException("Server error, response code "
                    + response.getResponseCode());
        }

        List<T> offersList = null;

        // Data that is not the expected binding gives null, while a reply with no offers array
        // gives an empty list.
        if (data != null && data instanceof LMCPROffersJSONBinding) {
            LMCPROffersJSONBinding offersResponseModel =
                (LMCPROffersJSONBinding) data;

            List<LMCPROffersJSONBinding.LMCPROffers> cprOffersList =
                offersResponseModel.mCPROffers != null ? offersResponseModel.mCPROffers
                    : new ArrayList<LMCPROffersJSONBinding.LMCPROffers>();

            offersList =
                new ArrayList<T>(cprOffersList.size());

            // The server's order is kept, and an entry is left out when getCouponModel returns
            // null for it.
            for (LMCPROffersJSONBinding.LMCPROffers cprOffers : cprOffersList) {
                LMCPROfferJSONBinding cprOfferJsonBinding =
                    cprOffers.mCouponModel;

                T couponModel =
                    getCouponModel(cprOfferJsonBinding, offersResponseModel);

                if (couponModel != null) {
                    offersList.add(couponModel);
                }
            }
        }

        return (offersList);
    }

    protected LFBaseOfferModel setCommonCPROffersBindingsToBaseOfferModel(
        LFBaseOfferModel baseOfferModel,
        LMCPROfferJSONBinding cprOfferJsonBinding,
        LMCPROffersJSONBinding allCprOffersJsonBinding){

        // The top-level category fills the model's category, and category_id/description fill the
        // subcategory.
        baseOfferModel.setOfferId(cprOfferJsonBinding.mCouponId);
        baseOfferModel.setSavingsSummary(cprOfferJsonBinding.mOfferSummaryTop);
        baseOfferModel.setShortDescription(cprOfferJsonBinding.mShortDescription);
        baseOfferModel.setLongDescription(cprOfferJsonBinding.mOfferSummaryDetail);
        baseOfferModel.setCategoryId(cprOfferJsonBinding.mTopLevelCategoryId);
        baseOfferModel.setCategoryName(cprOfferJsonBinding.mTopLevelCategoryDescription);
        baseOfferModel.setSubCategoryId(cprOfferJsonBinding.mCategoryId);
        baseOfferModel.setSubCategoryName(cprOfferJsonBinding.mCategoryDescription);
        baseOfferModel.setStartDate(cprOfferJsonBinding.mActivationDate);
        baseOfferModel.setShutoffDate(cprOfferJsonBinding.mShutoffDate);
        baseOfferModel.setExpirationDate(cprOfferJsonBinding.mExpirationDate);
        // The shared prefix from the response is joined with each offer's suffix; a null part is
        // written as the text "null".
        baseOfferModel.setImageUrl(String.format("%s%s",
            allCprOffersJsonBinding.mImageUrlPrefix,
            cprOfferJsonBinding.mImageUrlSuffix));
        baseOfferModel.setProductSummary(cprOfferJsonBinding.mBrand);
        baseOfferModel.setSavingsAmount(cprOfferJsonBinding.mValue);
        // A slot of "3" gives rank 3, and the 0 passed here is the fallback.
        baseOfferModel.setRank(LFNumberUtils.tryParseInt(cprOfferJsonBinding.mSlot, 0));
        baseOfferModel.setRedemptionText(cprOfferJsonBinding.mRedemptionText);
        baseOfferModel.setDisclaimer(cprOfferJsonBinding.mOfferDisclaimer);

        return baseOfferModel;
    }

    /**
     * Subclass hook that builds one model from one offer; returning null drops that offer from the
     * list.
     */
    protected abstract T getCouponModel(LMCPROfferJSONBinding cprOfferJsonBinding,
        LMCPROffersJSONBinding allCprOffersJsonBinding);

    /**
     * Accepts exactly the four OFFER_TYPE_ constants, the same cases getOfferTypeString maps.
     */
    private void validateOfferType(int offerType) {
        boolean offerTypeValid = false;

        switch (offerType) {
            case OFFER_TYPE_PAH:
            case OFFER_TYPE_S2C:
            case OFFER_TYPE_LOCAL:
            case OFFER_TYPE_ALL:
                offerTypeValid = true;
                break;
            default:
                break;
        }

        if (!offerTypeValid) {
            throw new IllegalArgumentException(
                "Offer Type is not valid!");
        }
    }

    /**
     * The following class is responsible for mapping JSON from CPR's Offer API to an object.
     * @see com.fasterxml.jackson.databind.ObjectMapper
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LMCPROffersJSONBinding {

        /**
         * Top-level response wrapper: each element of offers holds its offer under the "offer"
         * key.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Information {
            @JsonProperty("message") public String mMessage;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class LMCPROffers {
            @JsonProperty("offer") public LMCPROfferJSONBinding mCouponModel;
        }

        @JsonProperty("information") public Information mInformation;
        /**
         * A single prefix shared by every offer's image_url_suffix.
         */
        @JsonProperty("image_url_prefix") public String mImageUrlPrefix;
        @JsonProperty("offers") public List<LMCPROffers> mCPROffers;
    }
}
