package com.obletix.mobile.foundation.model.circular;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Model that represents the circular data model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFCircularModel extends LFModel {
    // Start CheckStyle ignore StaticVariableName
    // Start CheckStyle HiddenField
    @JsonProperty("CircularId")
    private String mId = "";

    @JsonProperty("Name")
    private String mName = "";

    @JsonProperty("Title")
    private String mTitle = "";

    @JsonProperty("Description")
    private String mDescription = "";

    @JsonProperty("Type")
    private String mType = "";

    /**
     * The two dates and the image URL have no default and may be null. equals, hashCode and
     * toString all allow for that.
     */
    @JsonProperty("ActivationDate")
    private Date mActivationDate;

    @JsonProperty("ExpirationDate")
    private Date mExpirationDate;

    @JsonProperty("ImageURL")
    private String mImageURL;

    /**
     * This is a set, so each UPC is held at most once and insertion order is not kept.
     */
    @JsonProperty("Upcs")
    private Set<Long> mUpcs = new HashSet<>();
    // End CheckStyle HiddenField
    // End CheckStyle ignore StaticVariableName

    /**
     * Returns the offer's identification
     *
     * @return identification
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the offer's identification
     *
     * @param id - offer identification
     */
    public void setId(String id) {
        // These setters keep the five string fields non-null by storing an empty string in place
        // of null.
        mId = id == null ? "" : id;
    }

    /**
     * Returns the offer's name
     *
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the offer's name
     *
     * @param name - offer name
     */
    public void setName(String name) {
        mName = name == null ? "" : name;
    }

    /**
     * Returns the offer's title
     *
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the offer's title
     *
     * @param title - offer title
     */
    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
    }

    /**
     * Returns the offer's description
     *
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the offer's description
     *
     * @param description - offer description
     */
    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    /**
     * Returns the offer's type
     *
     * @return type
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the offer's type
     *
     * @param type - offer type
     */
    public void setType(String type) {
        mType = type == null ? "" : type;
    }

    /**
     * Returns the offer's activation date
     *
     * @return activation date
     */
    public Date getActivationDate() {
        return mActivationDate;
    }

    /**
     * Sets the offer's activation date
     *
     * @param activationDate - offer date
     */
    public void setActivationDate(Date activationDate) {
        mActivationDate = activationDate;
    }

    /**
     * Returns the offer's expiration date
     *
     * @return expiration date
     */
    public Date getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Sets the offer's expiration date
     *
     * @param expirationDate - offer date
     */
    public void setExpirationDate(Date expirationDate) {
        mExpirationDate = expirationDate;
    }

    /**
     * Returns the offer's image url
     *
     * @return image url
     */
    public String getImageURL() {
        return mImageURL;
    }

    /**
     * Sets the offer's image url
     *
     * @param imageURL - offer image url
     */
    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    /**
     * Add a new UPC code to the offer
     *
     * @param upc - upc code to add
     */
    public void addUpc(long upc) {
        // Adding a code that is already present leaves the set unchanged.
        mUpcs.add(upc);
    }

    /**
     * Remove a UPC code from the offer
     *
     * @param upc - code to remove
     */
    public void removeUpc(long upc) {
        // Removing a code that is not present does nothing.
        mUpcs.remove(upc);
    }

    /**
     * Returns all of the UPC codes associated with this offer
     */
    public Long[] getUpcs() {
        // This returns a new array, so changing it does not touch the stored set. Element order
        // follows HashSet iteration, not the order the codes were added.
        return mUpcs.toArray(new Long[mUpcs.size()]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null. Because it accepts subclasses, an instance of a subclass
        // can equal this one.
        if (!(o instanceof LFCircularModel)) {
            return false;
        }

        LFCircularModel rhs = (LFCircularModel) o;
        // UPCs are compared as sets, so the same codes added in a different order are still equal.
        return (mId == null ? rhs.mId == null : mId.equals(rhs.mId))
            && (mName == null ? rhs.mName == null : mName.equals(rhs.mName))
            && (mDescription == null ? rhs.mDescription == null : mDescription.equals(rhs.mDescription))
            && (mTitle == null ? rhs.mTitle == null : mTitle.equals(rhs.mTitle))
            && (mType == null ? rhs.mType == null : mType.equals(rhs.mType))
            && (mImageURL == null ? rhs.mImageURL == null : mImageURL.equals(rhs.mImageURL))
            && (mActivationDate == null ? rhs.mActivationDate == null : mActivationDate.equals(
                    rhs.mActivationDate))
            && (mExpirationDate == null ? rhs.mExpirationDate == null : mExpirationDate.equals(
                    rhs.mExpirationDate))
            && mUpcs.equals(rhs.mUpcs);
    }

    @Override
    public int hashCode() {
        // This hashes the same nine fields equals compares, so equal models get equal hashes. A
        // null field adds 0. With an empty id, the first step gives 17 * 31 + 0 = 527. Larger
        // values wrap on int overflow, which is harmless for hashing.
        int hash = 17;
        hash = hash * 31 + (mId == null ? 0 : mId.hashCode());
        hash = hash * 31 + (mName == null ? 0 : mName.hashCode());
        hash = hash * 31 + (mTitle == null ? 0 : mTitle.hashCode());
        hash = hash * 31 + (mDescription == null ? 0 : mDescription.hashCode());
        hash = hash * 31 + (mType == null ? 0 : mType.hashCode());
        hash = hash * 31 + (mImageURL == null ? 0 : mImageURL.hashCode());
        hash = hash * 31 + (mActivationDate == null ? 0 : mActivationDate.hashCode());
        hash = hash * 31 + (mExpirationDate == null ? 0 : mExpirationDate.hashCode());
        hash = hash * 31 + mUpcs.hashCode();

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LFCircularModel");
        builder.append("{mId='").append(mId).append('\'');
        builder.append(", mName='").append(mName).append('\'');
        builder.append(", mTitle='").append(mTitle).append('\'');
        builder.append(", mDescription='").append(mDescription).append('\'');
        builder.append(", mType='").append(mType).append('\'');
        builder.append(", mImageURL='").append(mImageURL).append('\'');
        builder.append(", mActivationDate=").append(mActivationDate);
        builder.append(", mExpirationDate=").append(mExpirationDate);
        builder.append(", mUpcs=").append(mUpcs);
        builder.append('}');

        return builder.toString();
    }
}
