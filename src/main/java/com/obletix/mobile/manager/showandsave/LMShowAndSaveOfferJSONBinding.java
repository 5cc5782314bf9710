/*
 * Binds a single offer's JSON, shaped as shown below, to protected fields exposed through plain
 * getters and setters. Unlike the list binding, this class has Jackson parse the expiry string
 * straight into a Date with the MM/dd/yyyy pattern, so a date in any other form fails during
 * deserialization rather than later. Unknown keys are ignored.
 */
package com.obletix.mobile.manager.showandsave;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * {
 *     "Summary": "...",
 *     "MerchantImgUrlLg": "...",
 *     "MerchantName": "...",
 *     "ExpiryDateStr": "MM/dd/yyyy",
 *     "pass_title_kv_tag": "...",
 *     "Description": "...",
 *     "ID": "..."
 * }
 *
 * @ingroup loaders
 * @ingroup managers-showandsave
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMShowAndSaveOfferJSONBinding
{
    @JsonProperty("ID")
    protected String mOfferId;
    @JsonProperty("Description")
    protected String mDescription;
    @JsonFormat(pattern = "MM/dd/yyyy")
    @JsonProperty("ExpiryDateStr")
    protected Date mExpirationDate;
    @JsonProperty("pass_title_kv_tag")
    protected String mTitle;
    @JsonProperty("MerchantName")
    protected String mMerchantName;
    @JsonProperty("MerchantImgUrlLg")
    protected String mMerchantImageUrlLarge;
    @JsonProperty("Summary")
    protected String mSummary;

    /**
     * The accessors read and write the fields directly with no checks, so null is accepted and
     * returned as stored.
     */
    public String getOfferId()
    {
        return mOfferId;
    }

    public void setOfferId(String id)
    {
        mOfferId = id;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public Date getExpirationDate()
    {
        return mExpirationDate;
    }

    /**
     * A Date set here carries no format of its own; the pattern only governs how Jackson reads and
     * writes the JSON value.
     */
    public void setExpirationDate(Date expirationDate)
    {
        mExpirationDate = expirationDate;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getMerchantName()
    {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName)
    {
        mMerchantName = merchantName;
    }

    public String getMerchantImageUrlLarge()
    {
        return mMerchantImageUrlLarge;
    }

    public void setMerchantImageUrlLarge(String merchantImageUrlLarge)
    {
        mMerchantImageUrlLarge = merchantImageUrlLarge;
    }

    public String getSummary()
    {
        return mSummary;
    }

    public void setSummary(String summary)
    {
        mSummary = summary;
    }
}
