/*
 * Holds one offer category as Jackson binds it from JSON: a name, an id, a list of offers, a total
 * savings amount and an extra-value flag, with unknown JSON properties ignored. Each offer in the
 * list is an LFBaseOfferModel subtype, and that base class's "@type" type info picks each
 * element's concrete class. Equality and hashing cover all five fields.
 */
package com.obletix.mobile.foundation.model.offer;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for offer category data.
 * <p/>
 * Offer category models represent a logical grouping of offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFOfferCategoryModel extends LFModel {
    @JsonProperty("CategoryName")
    private String mCategoryName;
    @JsonProperty("CategoryID")
    private String mCategoryID;
    /**
     * Bound to the JSON key "CouponModels". Because of the wildcard type, elements can be read as
     * LFBaseOfferModel but nothing can be added through this reference.
     */
    @JsonProperty("CouponModels")
    private List<? extends LFBaseOfferModel> mOfferModels;
    @JsonProperty("TotalSavingsAmount")
    private int mTotalSavingsAmount;
    @JsonProperty("ExtraValue")
    private boolean mExtraValue;

    /**
     * Constructor.
     */
    public LFOfferCategoryModel() {
        // Starts as an empty list, so getOfferModels returns non-null until setOfferModels stores
        // something else, which may be null.
        mOfferModels = new ArrayList<>();
    }

    /**
     * @return category name
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    /**
     * @param categoryName category name
     */
    public void setCategoryName(final String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * @return category Id
     */
    public String getCategoryID() {
        return mCategoryID;
    }

    /**
     * @param categoryID category Id
     */
    public void setCategoryID(final String categoryID) {
        mCategoryID = categoryID;
    }

    /**
     * @return category offer list
     */
    public List<? extends LFBaseOfferModel> getOfferModels() {
        return mOfferModels;
    }

    /**
     * @param offerModels category offer list
     */
    public void setOfferModels(final List<? extends LFBaseOfferModel> offerModels) {
        // Stores the caller's list reference without copying, so later changes the caller makes to
        // that list show through getOfferModels.
        mOfferModels = offerModels;
    }

    /**
     * @return category total savings amount
     */
    public int getTotalSavingsAmount() {
        return mTotalSavingsAmount;
    }

    /**
     * @param totalSavingsAmount category total savings amount
     */
    public void setTotalSavingsAmount(final int totalSavingsAmount) {
        mTotalSavingsAmount = totalSavingsAmount;
    }

    /**
     * @return true if this category has extra value
     */
    public boolean hasExtraValue() {
        return mExtraValue;
    }

    /**
     * @param extraValue true if this category has extra value
     */
    public void setExtraValue(final boolean extraValue) {
        mExtraValue = extraValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a plain LFOfferCategoryModel,
        // unlike the instanceof check in LFBaseOfferModel.equals.
        if (o == null || getClass() != o.getClass()) return false;

        final LFOfferCategoryModel that = (LFOfferCategoryModel) o;

        if (mExtraValue != that.mExtraValue) return false;
        if (mTotalSavingsAmount != that.mTotalSavingsAmount) return false;
        if (mCategoryID != null ? !mCategoryID.equals(that.mCategoryID) : that.mCategoryID != null)
            return false;
        if (mCategoryName != null ? !mCategoryName.equals(that.mCategoryName) : that.mCategoryName != null)
            return false;
        // List.equals compares elements in order. Offer equality uses only the offer id, so two
        // categories holding offers with the same ids in the same order compare equal even if
        // other offer fields differ.
        if (mOfferModels != null ? !mOfferModels.equals(that.mOfferModels) : that.mOfferModels != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal objects hash equally, and overflow
        // wraps silently. For a fresh instance (null strings, empty list hashing to 1, zero,
        // false) the steps give 20987, 650597, 20168508, 625223748, then wrap to -2092900292.
        int result = (mCategoryName != null ? mCategoryName.hashCode() : 0) + 20987;
        result = 31 * result + (mCategoryID != null ? mCategoryID.hashCode() : 0);
        result = 31 * result + (mOfferModels != null ? mOfferModels.hashCode() : 0);
        result = 31 * result + mTotalSavingsAmount;
        result = 31 * result + (mExtraValue ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LFOfferCategoryModel{");
        sb.append("mCategoryName='").append(mCategoryName).append('\'');
        sb.append(", mCategoryID='").append(mCategoryID).append('\'');
        // The list prints through its own toString, which for standard lists prints each offer's
        // full toString, so this output grows with the number of offers.
        sb.append(", mOfferModels=").append(mOfferModels);
        sb.append(", mTotalSavingsAmount=").append(mTotalSavingsAmount);
        sb.append(", mExtraValue=").append(mExtraValue);
        sb.append('}');
        return sb.toString();
    }
}
