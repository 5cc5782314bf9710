package com.obletix.mobile.foundation.model.offer;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Base model class for offer data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "@type", use = JsonTypeInfo.Id.CLASS)
public abstract class LFBaseOfferModel extends LFModel {
    @JsonProperty("OfferId")
    private String mOfferId;
    @JsonProperty("SavingsSummary")
    private String mSavingsSummary;
    @JsonProperty("ShortDescription")
    private String mShortDescription;
    @JsonProperty("LongDescription")
    private String mLongDescription;
    @JsonProperty("StartDate")
    private Date mStartDate;
    @JsonProperty("ShutoffDate")
    private Date mShutoffDate;
    @JsonProperty("ExpirationDate")
    private Date mExpirationDate;
    @JsonProperty("CategoryId")
    private String mCategoryId;
    @JsonProperty("CategoryName")
    private String mCategoryName;
    @JsonProperty("SubCategoryId")
    private String mSubCategoryId;
    @JsonProperty("SubCategoryName")
    private String mSubCategoryName;
    @JsonProperty("ImageUrlLarge")
    private String mImageUrlLarge;
    @JsonProperty("ImageUrl")
    private String mImageUrl;
    @JsonProperty("ProductSummary")
    private String mProductSummary;
    @JsonProperty("SavingsAmount")
    private int mSavingsAmount;
    @JsonProperty("Disclaimer")
    private String mDisclaimer;
    @JsonProperty("Rank")
    private int mRank;
    @JsonProperty("RedemptionText")
    private String mRedemptionText;
    @JsonProperty("RedemptionDate")
    private Date mRedemptionDate;

    /**
     * @return offer Id
     */
    public String getOfferId() {
        return mOfferId;
    }

    /**
     * @param offerId offer Id
     */
    public void setOfferId(final String offerId) {
        mOfferId = offerId;
    }

    /**
     * @return offer savings summary
     */
    public String getSavingsSummary() {
        return mSavingsSummary;
    }

    /**
     * @param savingsSummary offer savings summary
     */
    public void setSavingsSummary(final String savingsSummary) {
        mSavingsSummary = savingsSummary;
    }

    /**
     * @return offer short description
     */
    public String getShortDescription() {
        return mShortDescription;
    }

    /**
     * @param shortDescription offer short description
     */
    public void setShortDescription(final String shortDescription) {
        mShortDescription = shortDescription;
    }

    /**
     * @return offer long description
     */
    public String getLongDescription() {
        return mLongDescription;
    }

    /**
     * @param longDescription offer long description
     */
    public void setLongDescription(final String longDescription) {
        mLongDescription = longDescription;
    }

    /**
     * @return offer start date
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * @param startDate offer start date
     */
    public void setStartDate(final Date startDate) {
        mStartDate = startDate;
    }

    /**
     * @return offer shutoff date
     */
    public Date getShutoffDate() {
        return mShutoffDate;
    }

    /**
     * @param shutoffDate offer shutoff date
     */
    public void setShutoffDate(final Date shutoffDate) {
        mShutoffDate = shutoffDate;
    }

    /**
     * @return offer expiration date
     */
    public Date getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * @param expirationDate offer expiration date
     */
    public void setExpirationDate(final Date expirationDate) {
        mExpirationDate = expirationDate;
    }

    /**
     * @return offer category name
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    /**
     * @param categoryName offer category name
     */
    public void setCategoryName(final String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * @return offer category Id
     */
    public String getCategoryId() {
        return mCategoryId;
    }

    /**
     * @param categoryId offer category Id
     */
    public void setCategoryId(final String categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * @return offer sub category name
     */
    public String getSubCategoryName() {
        return mSubCategoryName;
    }

    /**
     * @param subCategoryName offer sub category name
     */
    public void setSubCategoryName(final String subCategoryName) {
        mSubCategoryName = subCategoryName;
    }

    /**
     * @return offer sub category Id
     */
    public String getSubCategoryId() {
        return mSubCategoryId;
    }

    /**
     * @param subCategoryId offer sub category Id
     */
    public void setSubCategoryId(final String subCategoryId) {
        mSubCategoryId = subCategoryId;
    }

    /**
     * @return large-size offer image URL
     */
    public String getImageUrlLarge() {
        return mImageUrlLarge;
    }

    /**
     * @param imageUrlLarge large-size offer image URL
     */
    public void setImageUrlLarge(final String imageUrlLarge) {
        mImageUrlLarge = imageUrlLarge;
    }

    /**
     * @return offer image URL
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @param imageUrl offer image URL
     */
    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * @return offer product summary
     */
    public String getProductSummary() {
        return mProductSummary;
    }

    /**
     * @param productSummary offer product summary
     */
    public void setProductSummary(final String productSummary) {
        mProductSummary = productSummary;
    }

    /**
     * @return numeric offer saving amount
     */
    public int getSavingsAmount() {
        return mSavingsAmount;
    }

    /**
     * @param savingsAmount numeric offer saving amount
     */
    public void setSavingsAmount(final int savingsAmount) {
        mSavingsAmount = savingsAmount;
    }

    /**
     * @return offer disclaimer
     */
    public String getDisclaimer() {
        return mDisclaimer;
    }

    /**
     * @param disclaimer offer disclaimer
     */
    public void setDisclaimer(final String disclaimer) {
        mDisclaimer = disclaimer;
    }

    /**
     * @return offer rank
     */
    public int getRank() {
        return mRank;
    }

    /**
     * @param rank offer rank
     */
    public void setRank(final int rank) {
        mRank = rank;
    }

    /**
     * @return the redemption string for this offer
     */
    public String getRedemptionText() {
        return mRedemptionText;
    }

    /**
     * @param redemptionText redemption string for the offer
     */
    public void setRedemptionText(final String redemptionText) {
        mRedemptionText = redemptionText;
    }

    /**
     * @return the redemption date of the offer
     */
    public Date getRedemptionDate() {
        return mRedemptionDate;
    }

    /**
     * @param redemptionDate redemption date of the offer
     */
    public void setRedemptionDate(final Date redemptionDate) {
        mRedemptionDate = redemptionDate;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o ||
                o instanceof LFBaseOfferModel && (mOfferId != null ? mOfferId.equals(((LFBaseOfferModel) o).mOfferId) : ((LFBaseOfferModel) o).mOfferId == null);
    }

    @Override
    public int hashCode() {
        int result = mOfferId != null ? mOfferId.hashCode() : 0;
        result = 31 * result;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LFBaseOfferModel{");
        sb.append("mOfferId='").append(mOfferId).append('\'');
        sb.append(", mSavingsSummary='").append(mSavingsSummary).append('\'');
        sb.append(", mShortDescription='").append(mShortDescription).append('\'');
        sb.append(", mLongDescription='").append(mLongDescription).append('\'');
        sb.append(", mStartDate=").append(mStartDate);
        sb.append(", mShutoffDate=").append(mShutoffDate);
        sb.append(", mExpirationDate=").append(mExpirationDate);
        sb.append(", mCategoryName='").append(mCategoryName).append('\'');
        sb.append(", mCategoryId='").append(mCategoryId).append('\'');
        sb.append(", mSubCategoryName='").append(mSubCategoryName).append('\'');
        sb.append(", mSubCategoryId='").append(mSubCategoryId).append('\'');
        sb.append(", mImageUrlLarge='").append(mImageUrlLarge).append('\'');
        sb.append(", mImageUrl='").append(mImageUrl).append('\'');
        sb.append(", mProductSummary='").append(mProductSummary).append('\'');
        sb.append(", mSavingsAmount=").append(mSavingsAmount);
        sb.append(", mDisclaimer='").append(mDisclaimer).append('\'');
        sb.append(", mRank=").append(mRank);
        sb.append(", mRedemptionText='").append(mRedemptionText).append('\'');
        sb.append(", mRedemptionDate=").append(mRedemptionDate);
        sb.append('}');
        return sb.toString();
    }
}
