package com.obletix.mobile.foundation.model.list;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * User list item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFListItemModel extends LFModel {
    /**
     * Neither public constructor sets the UUID, so it stays null until setUuid or deserialization
     * fills it.
     */
    @JsonProperty("UUID")
    private String mUuid;

    @JsonProperty("CreateTime")
    private Date mCreateTime;

    @JsonProperty("ModTime")
    private Date mModTime;

    @JsonProperty("Payload")
    private LFModel mPayload;

    /**
     * Constructor.
     *
     * @param payload object to include in the list item
     */
    public LFListItemModel(LFModel payload) {
        mPayload = payload;
        // Both fields point to the same Date instance. Mutating the object returned by one getter
        // changes the other as well.
        mCreateTime = mModTime = new Date();
    }

    /**
     * Constructor.
     *
     * @param payload    object to include in the list item
     * @param createTime creation time
     * @param modTime    modification time
     */
    public LFListItemModel(LFModel payload, Date createTime, Date modTime) {
        // The dates are stored as given, without copying, and may be null.
        mPayload = payload;
        mCreateTime = createTime;
        mModTime = modTime;
    }

    /**
     * Default constructor
     */
    LFListItemModel() {
        // We need an default constructor only for De-serializing
    }

    /**
     * @return UUID of the list item
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * @param mUuid UUID of the list item
     */
    public void setUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    /**
     * @return The time at which the list item was created
     */
    public Date getCreateTime() {
        return mCreateTime;
    }

    /**
     * @param createTime create time for item
     */
    public void setCreateTime(Date createTime) {
        mCreateTime = createTime;
    }

    /**
     * @return The time at which the list item was last modified
     */
    public Date getModTime() {
        return mModTime;
    }

    /**
     * @param modTime modification time for item
     */
    public void setModTime(Date modTime) {
        mModTime = modTime;
    }

    /**
     * @return List item payload model
     */
    public LFModel getPayload() {
        return mPayload;
    }

    /**
     * Sets the list item payload model
     *
     * @param payload item payload model
     */
    public void setPayload(LFModel payload) {
        mPayload = payload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals an
        // LFListItemModel.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LFListItemModel that = (LFListItemModel) o;

        if (mCreateTime != null ? !mCreateTime.equals(that.mCreateTime)
                : that.mCreateTime != null) {
            return false;
        }
        if (mModTime != null ? !mModTime.equals(that.mModTime) : that.mModTime != null) {
            return false;
        }
        // Payload equality depends on the payload type's own equals.
        if (mPayload != null ? !mPayload.equals(that.mPayload) : that.mPayload != null) {
            return false;
        }
        if (mUuid != null ? !mUuid.equals(that.mUuid) : that.mUuid != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // This combines the same four fields equals compares, with null counting as 0.
        int result = mUuid != null ? mUuid.hashCode() : 0;
        result = 31 * result + (mCreateTime != null ? mCreateTime.hashCode() : 0);
        result = 31 * result + (mModTime != null ? mModTime.hashCode() : 0);
        result = 31 * result + (mPayload != null ? mPayload.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LFListItemModel");
        sb.append("{mUuid='").append(mUuid).append('\'');
        sb.append(", mCreateTime=").append(mCreateTime);
        sb.append(", mModTime=").append(mModTime);
        sb.append(", mPayload=").append(mPayload);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
