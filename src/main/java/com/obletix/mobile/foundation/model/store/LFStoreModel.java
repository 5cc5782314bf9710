/*
 * A Jackson-mapped store record with string details, a nested address, weekly business hours and
 * value semantics. The copy constructor, equals, hashCode and toString each walk the same ten
 * fields in the same order. A field added to the class must be added to all four to be copied,
 * compared, hashed and printed.
 */
package com.obletix.mobile.foundation.model.store;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A store: its id, name, contact details, address (with its location), opening hours and
 * category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFStoreModel extends LFModel {

    /**
     * Each field below is filled from the JSON property named in its annotation. Properties
     * missing from the JSON leave the field null, and unknown ones are ignored.
     */
    @JsonProperty("StoreId")
    private String mStoreId;

    @JsonProperty("Name")
    private String mName;

    @JsonProperty("PhoneNumber")
    private String mPhoneNumber;

    /**
     * Parsed as a nested LFAddressModel object.
     */
    @JsonProperty("Address")
    private LFAddressModel mAddress;

    /**
     * Parsed as a nested LFWeeklyBusinessHourModel object.
     */
    @JsonProperty("BusinessHours")
    private LFWeeklyBusinessHourModel mBusinessHours;

    @JsonProperty("StoreWebsite")
    private String mStoreWebsite;

    @JsonProperty("StoreEmailAddress")
    private String mStoreEmailAddress;

    /**
     * The category id, name and icon URL are kept flat on the store rather than as a nested
     * object.
     */
    @JsonProperty("CategoryId")
    private String mCategoryId;

    @JsonProperty("CategoryName")
    private String mCategoryName;

    @JsonProperty("CategoryIconUrl")
    private String mCategoryIconUrl;

    /**
     * No-argument constructor for Jackson; every field starts null.
     */
    public LFStoreModel() {
    }

    /** Copy constructor: the address and hours are shared with the source. */
    public LFStoreModel(final LFStoreModel store) {
        // Copies all ten fields by reference, so the copy equals its source under equals and has
        // the same hashCode.
        mStoreId = store.mStoreId;
        mName = store.mName;
        mPhoneNumber = store.mPhoneNumber;
        mAddress = store.mAddress;
        mBusinessHours = store.mBusinessHours;
        mStoreWebsite = store.mStoreWebsite;
        mStoreEmailAddress = store.mStoreEmailAddress;
        mCategoryId = store.mCategoryId;
        mCategoryName = store.mCategoryName;
        mCategoryIconUrl = store.mCategoryIconUrl;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public void setStoreId(final String storeId) {
        mStoreId = storeId;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public LFAddressModel getAddress() {
        return mAddress;
    }

    public void setAddress(final LFAddressModel address) {
        mAddress = address;
    }

    public LFWeeklyBusinessHourModel getBusinessHours() {
        return mBusinessHours;
    }

    public void setBusinessHours(final LFWeeklyBusinessHourModel businessHours) {
        mBusinessHours = businessHours;
    }

    public String getStoreWebsite() {
        return mStoreWebsite;
    }

    public void setStoreWebsite(final String storeWebsite) {
        mStoreWebsite = storeWebsite;
    }

    public String getStoreEmailAddress() {
        return mStoreEmailAddress;
    }

    public void setStoreEmailAddress(final String storeEmailAddress) {
        mStoreEmailAddress = storeEmailAddress;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(final String categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(final String categoryName) {
        mCategoryName = categoryName;
    }

    public String getCategoryIconUrl() {
        return mCategoryIconUrl;
    }

    public void setCategoryIconUrl(final String categoryIconUrl) {
        mCategoryIconUrl = categoryIconUrl;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass of LFStoreModel never equals a plain
        // one.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // The cast cannot fail, because the check above proved the classes match.
        final LFStoreModel that = (LFStoreModel) obj;
        // Compares all ten fields with the null-safe equal helper. The address and hours rely on
        // their own classes' equals.
        return equal(mStoreId, that.mStoreId)
                && equal(mName, that.mName)
                && equal(mPhoneNumber, that.mPhoneNumber)
                && equal(mAddress, that.mAddress)
                && equal(mBusinessHours, that.mBusinessHours)
                && equal(mStoreWebsite, that.mStoreWebsite)
                && equal(mStoreEmailAddress, that.mStoreEmailAddress)
                && equal(mCategoryId, that.mCategoryId)
                && equal(mCategoryName, that.mCategoryName)
                && equal(mCategoryIconUrl, that.mCategoryIconUrl);
    }

    @Override
    public int hashCode() {
        // Starts at 0 and folds each field in as 31 × result + hash, with null counting as 0. A
        // store with every field null therefore hashes to 0.
        int result = 0;
        // The id is folded first, so it ends up multiplied by 31 nine more times and weighs the
        // most.
        result = 31 * result + (mStoreId != null ? mStoreId.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mPhoneNumber != null ? mPhoneNumber.hashCode() : 0);
        result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
        result = 31 * result + (mBusinessHours != null ? mBusinessHours.hashCode() : 0);
        result = 31 * result + (mStoreWebsite != null ? mStoreWebsite.hashCode() : 0);
        result = 31 * result + (mStoreEmailAddress != null ? mStoreEmailAddress.hashCode() : 0);
        result = 31 * result + (mCategoryId != null ? mCategoryId.hashCode() : 0);
        result = 31 * result + (mCategoryName != null ? mCategoryName.hashCode() : 0);
        // The products wrap on int overflow, so the result may be negative.
        result = 31 * result + (mCategoryIconUrl != null ? mCategoryIconUrl.hashCode() : 0);
        return result;
    }

    private static boolean equal(final Object a, final Object b) {
        // Two nulls count as equal; a null and a non-null never do.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Lists every field by name, then the superclass's toString after the closing brace.
        final StringBuilder sb = new StringBuilder("LFStoreModel{");
        sb.append("mStoreId=").append(mStoreId);
        sb.append(", mName=").append(mName);
        sb.append(", mPhoneNumber=").append(mPhoneNumber);
        // Nested models print through their own toString, so their format depends on those
        // classes.
        sb.append(", mAddress=").append(mAddress);
        sb.append(", mBusinessHours=").append(mBusinessHours);
        sb.append(", mStoreWebsite=").append(mStoreWebsite);
        sb.append(", mStoreEmailAddress=").append(mStoreEmailAddress);
        sb.append(", mCategoryId=").append(mCategoryId);
        sb.append(", mCategoryName=").append(mCategoryName);
        sb.append(", mCategoryIconUrl=").append(mCategoryIconUrl);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
