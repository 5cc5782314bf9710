/*
 * Maps the offer list JSON, shaped as shown below, into public fields that
 * LMSamsungWalletOffersLoader turns into offer models. Unknown keys are ignored at both levels,
 * and the expiry stays a raw string here for the loader to parse.
 */
package com.obletix.mobile.manager.showandsave;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * {
 *     "hashMapList": [
 *         {
 *             "Summary": "...",
 *             "MerchantImgUrlLg": "...",
 *             "MerchantName": "...",
 *             "ExpiryDateStr": "MM/dd/yyyy",
 *             "pass_title_kv_tag": "...",
 *             "Description": "...",
 *             "ID": "..."
 *         },
 *     ...]
 * }
 *
 * @internal
 *
 * @ingroup loaders
 * @ingroup managers-showandsave
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMSamsungWalletOfferJSONBinding
{
    @JsonProperty("hashMapList")
    public List<OfferDetail> mOfferList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OfferDetail
    {
        /**
         * This field and the others stay null when their key is absent from an entry.
         */
        @JsonProperty("ID")
        public String mOfferId;
        @JsonProperty("Description")
        public String mDescription;
        /**
         * Kept as text in MM/dd/yyyy form rather than bound to a Date.
         */
        @JsonProperty("ExpiryDateStr")
        public String mExpirationDate;
        @JsonProperty("pass_title_kv_tag")
        public String mTitle;
        @JsonProperty("MerchantName")
        public String mMerchantName;
        @JsonProperty("MerchantImgUrlLg")
        public String mMerchantImageUrlLarge;
        @JsonProperty("Summary")
        public String mSummary;
    }
}
