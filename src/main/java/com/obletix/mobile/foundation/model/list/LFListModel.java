/*
 * Jackson-mapped record of a named list, holding a UUID, creation and modification times, one
 * payload model and an ordered list of string item identifiers. Each constructor allocates an
 * empty item order, so equals, hashCode and getItemOrder can use the list straight away.
 * Timestamps come either from the clock when the object is built or from the caller. The item
 * order is handed out by reference, so callers edit it in place rather than through a setter.
 */
package com.obletix.mobile.foundation.model.list;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * User list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFListModel extends LFModel {
    @JsonProperty("UUID")
    private String mUuid;

    @JsonProperty("Name")
    private String mName;

    @JsonProperty("CreateTime")
    private Date mCreateTime;

    @JsonProperty("ModTime")
    private Date mModTime;

    @JsonProperty("Payload")
    private LFModel mPayload;

    /**
     * Compared element by element and in sequence by equals, so the same identifiers in a
     * different order make two models unequal.
     */
    @JsonProperty("ItemOrder")
    private List<String> mItemOrder;

    /**
     * Constructor that also sets item creation/modification time to the time of model creation.
     *
     * @param name    name of the list
     * @param payload object to include in the list
     */
    public LFListModel(String name, LFModel payload) {
        mName = name;
        mPayload = payload;
        // Both fields point to the same Date instance; setModTime replaces the reference, so later
        // updates do not change the creation time.
        mCreateTime = mModTime = getCurrentTime();
        mItemOrder = new ArrayList<>();
    }

    /**
     * Constructor.
     *
     * @param name       name of the list
     * @param payload    object to include in the list
     * @param createTime creation time
     * @param modTime    modification time
     */
    public LFListModel(String name, LFModel payload, Date createTime, Date modTime) {
        mName = name;
        mPayload = payload;
        mCreateTime = createTime;
        mModTime = modTime;
        mItemOrder = new ArrayList<>();
    }

    /**
     * Default constructor
     */
    LFListModel() {
        // We need an default constructor only for De-serializing
        mItemOrder = new ArrayList<>();
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Date getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(Date createTime) {
        this.mCreateTime = createTime;
    }

    public Date getModTime() {
        return mModTime;
    }

    public void setModTime(Date modTime) {
        this.mModTime = modTime;
    }

    public LFModel getPayload() {
        return mPayload;
    }

    public void setPayload(LFModel payload) {
        mPayload = payload;
    }

    /**
     * Returns the live list, not a copy, so adding or removing identifiers changes this model's
     * equality and hash code.
     */
    public List<String> getItemOrder() {
        return mItemOrder;
    }

    private Date getCurrentTime() {
        return new Date();
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
     * LFListModel even when every field matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LFListModel that = (LFListModel) o;

        if (mCreateTime != null ? !mCreateTime.equals(that.mCreateTime)
                : that.mCreateTime != null) {
            return false;
        }
        // No null check here, relying on the constructors having allocated the list.
        if (!mItemOrder.equals(that.mItemOrder)) {
            return false;
        }
        if (mModTime != null ? !mModTime.equals(that.mModTime) : that.mModTime != null) {
            return false;
        }
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }
        if (mPayload != null ? !mPayload.equals(that.mPayload) : that.mPayload != null) {
            return false;
        }
        if (mUuid != null ? !mUuid.equals(that.mUuid) : that.mUuid != null) {
            return false;
        }

        return true;
    }

    /**
     * Folds the fields in with multiplier 31, with null fields adding 0; with every field null and
     * an empty item order, the result stays 0 for five steps, then becomes 31*0+1 = 1 because an
     * empty list hashes to 1.
     */
    @Override
    public int hashCode() {
        int result = mUuid != null ? mUuid.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mCreateTime != null ? mCreateTime.hashCode() : 0);
        result = 31 * result + (mModTime != null ? mModTime.hashCode() : 0);
        result = 31 * result + (mPayload != null ? mPayload.hashCode() : 0);
        result = 31 * result + mItemOrder.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LFListModel");
        sb.append("{mUuid='").append(mUuid).append('\'');
        sb.append(", mName='").append(mName).append('\'');
        sb.append(", mCreateTime=").append(mCreateTime);
        sb.append(", mModTime=").append(mModTime);
        sb.append(", mPayload=").append(mPayload);
        sb.append(", mItemOrder=").append(mItemOrder);
        // The superclass's own string is appended after the closing brace, outside the field list.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
