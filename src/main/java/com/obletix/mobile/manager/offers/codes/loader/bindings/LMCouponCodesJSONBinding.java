package com.obletix.mobile.manager.offers.codes.loader.bindings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * Class to read the response's json into coupon codes objects
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCouponCodesJSONBinding {
    /**
     * Instance of response params
     */
    @JsonProperty("response")
    public Response mResponse;

    /**
     * Instance of grouped params
     */
    @JsonProperty("grouped")
    public Grouped mGrouped;

    /**
     * This is required for parsing as POJO
     */
    public LMCouponCodesJSONBinding() {

    }

    /**
     * Response after parsing
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * Number of documents found
         */
        @JsonProperty("numFound")
        public int mNumFound;

        /**
         * Start index
         */
        @JsonProperty("start")
        public int mStart;

        /**
         * Documents in the response
         */
        @JsonProperty("docs")
        public List<Doc> mDocs;

        /**
         * This is required for parsing as POJO.
         */
        public Response() {
        }
    }

    /**
     * Grouped instance after parsing
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Grouped {
        /**
         * Grouped params instance
         */
        @JsonProperty("RetailerIDStr")
        public RetailerIdStr mRetailerIdStr;

        /**
         * This is required for parsing as POJO.
         */
        public Grouped() {
        }
    }

    /**
     * RetailerIdStr for parsing
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RetailerIdStr {

        /**
         * match
         */
        @JsonProperty("matches")
        public int mMatches;

        /**
         * Groups after parsing
         */
        @JsonProperty("groups")
        public List<Group> mGroups;

        /**
         * public constructor to support parsing
         */
        public RetailerIdStr() {
        }
    }

    /**
     * Group for parsing
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Group {
        /**
         * Groupvalue
         */
        @JsonProperty("groupValue")
        public String mGroupValue;

        /**
         * Doclist instance
         */
        @JsonProperty("doclist")
        public DocList mDocList;

        /**
         * public constructor to support parsing
         */
        public Group() {

        }
    }

    /**
     * Instance of DocList
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DocList {
        /**
         * Number of docs
         */
        @JsonProperty("numFound")
        public int mNumFound;

        /**
         * Start Index
         */
        @JsonProperty("start")
        public int mStart;

        /**
         * Instance of docs to store values
         */
        @JsonProperty("docs")
        public List<Doc> mDocs;

        /**
         * public constructor to support parsing
         */
        public DocList() {
        }
    }

    /**
     * One coupon code entry. The same type is used for the flat response.docs list and for each
     * group's doclist.docs, so a field added here shows up in both shapes. Every class in this
     * binding ignores unknown JSON keys, so extra server fields do not fail parsing. Primitive
     * fields read as 0 when their key is absent: Freeship and RetailerID here, and numFound, start
     * and matches elsewhere. That 0 cannot be told apart from a real 0. Popularity is a boxed
     * Double, so it stays null instead. List fields stay null, not empty, when their key is
     * missing, so check them before iterating. ExpiryDate and StartDate go through the mapper's
     * Date conversion, so their wire format must be one that conversion accepts.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Doc {
        /**
         * Expiration date
         */
        @JsonProperty("ExpiryDate")
        public Date mExpirationDate;
        /**
         * Exclusive offer description
         */
        @JsonProperty("exclusive_offer")
        public String mExclusiveOffer;
        /**
         * Summary Information
         */
        @JsonProperty("Summary")
        public String mSummary;
        /**
         * StartDate
         */
        @JsonProperty("StartDate")
        public Date mStartDate;
        /**
         * Free Shipping
         */
        @JsonProperty("Freeship")
        public int mFreeship;
        /**
         * RetailerID
         */
        @JsonProperty("RetailerID")
        public int mRetailerId;
        /**
         * Code
         */
        @JsonProperty("Code")
        public String mCode;
        /**
         * NormalizedMerchantName
         */
        @JsonProperty("NormalizedMerchantName")
        public String mNormalizedMerchantName;
        /**
         * MerchantImgUrlLg
         */
        @JsonProperty("MerchantImgUrlLg")
        public String mMerchantImageUrlLarge;
        /**
         * MerchantImgUrlSm
         */
        @JsonProperty("MerchantImgUrlSm")
        public String mMerchantImageUrlSmall;
        /**
         * Url
         */
        @JsonProperty("URL")
        public String mUrl;
        /**
         * Description
         */
        @JsonProperty("Description")
        public String mDescription;
        /**
         * Popularity
         */
        @JsonProperty("Popularity")
        public Double mPopularity;
        /**
         * CategoryName
         */
        @JsonProperty("CategoryName")
        public String mCategoryName;
        /**
         * coupon_image_url_kv_tag
         */
        @JsonProperty("coupon_image_url_kv_tag")
        public String mCouponImageUrlKvTag;
        /**
         * printable_coupon_kv_tag
         */
        @JsonProperty("printable_coupon_kv_tag")
        public String mPrintableCouponKvTag;
        /**
         * MerchantName
         */
        @JsonProperty("MerchantName")
        public String mMerchantName;
        /**
         * Id
         */
        @JsonProperty("ID")
        public String mId;

        /**
         * public constructor to support parsing
         */
        public Doc() {

        }

    }
}
