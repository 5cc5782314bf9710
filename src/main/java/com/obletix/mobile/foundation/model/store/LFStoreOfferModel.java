/*
 * Holds one store plus the offer data linked to it, as mapped from JSON by Jackson, layered on the
 * fields of LFStoreModel. Unknown JSON keys are ignored. The copy constructor, equals, hashCode
 * and toString each handle this class's seven fields and then defer to LFStoreModel for the rest.
 * Lists are held and handed out by reference, so callers share them rather than getting copies.
 */
package com.obletix.mobile.foundation.model.store;

import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>LFStoreOfferModel</code> is a one stop shop for getting all the information
 * associated with a store(s) as well as the offers that are linked to it.
 * This class wraps the LFStoreModel class and adds the offer data.
 *
 * <pre>LFStoreOfferModel extends {@link LFStoreModel}</pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFStoreOfferModel extends LFStoreModel {

    /**
     * Starts as an empty list. Deserialization or setCardlinkedOffers can replace it, and the
     * setter accepts null, which equals and hashCode both handle.
     */
    @JsonProperty("CardlinkedOffers")
    private List<LFCardLinkedOfferModel> mCardlinkedOffers =
            new ArrayList<LFCardLinkedOfferModel>();

    @JsonProperty("CouponCodeModels")
    private List<LFCouponCodeModel> mCouponCodeModels = new ArrayList<LFCouponCodeModel>();

    @JsonProperty("DisplayName")
    private String mDisplayName;

    @JsonProperty("GroupId")
    private String mGroupId;

    /**
     * Primitive float, so it is 0 when the JSON omits it or for a fresh instance.
     */
    @JsonProperty("DistanceToStore")
    private float mDistanceToStore;

    @JsonProperty("CardlinkedMerchantId")
    private String mCardlinkedMerchantId;

    @JsonProperty("CouponCodeMerchantId")
    private String mCouponCodeMerchantId;

    /**
     * Constructor for StoreOfferModel.
     */
    public LFStoreOfferModel() {
        super();
    }

    /**
     * Copy constructor for LFStoreOfferModel which takes an LFStoreOfferModel as a
     * parameter.
     */
    public LFStoreOfferModel(LFStoreOfferModel storeOffer) {
        // The base constructor copies the LFStoreModel fields before this class's own fields are
        // copied.
        super(storeOffer);
        mDisplayName = storeOffer.mDisplayName;
        mGroupId = storeOffer.mGroupId;
        mDistanceToStore = storeOffer.mDistanceToStore;
        mCardlinkedMerchantId = storeOffer.mCardlinkedMerchantId;
        mCouponCodeMerchantId = storeOffer.mCouponCodeMerchantId;
        // Both offer lists are shared with the source, not duplicated. Adding an offer through
        // either model changes the other model's list as well as its equals and hashCode results.
        mCardlinkedOffers = storeOffer.mCardlinkedOffers;
        mCouponCodeModels = storeOffer.mCouponCodeModels;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public float getDistanceToStore() {
        return mDistanceToStore;
    }

    public void setDistanceToStore(float distanceToStore) {
        mDistanceToStore = distanceToStore;
    }

    public String getCardlinkedMerchantId() {
        return mCardlinkedMerchantId;
    }

    public void setCardlinkedMerchantId(String cardlinkedMerchantId) {
        mCardlinkedMerchantId = cardlinkedMerchantId;
    }

    public String getCouponCodeMerchantId() {
        return mCouponCodeMerchantId;
    }

    public void setCouponCodeMerchantId(String couponCodeMerchantId) {
        mCouponCodeMerchantId = couponCodeMerchantId;
    }

    /**
     * Returns the live list. Changes made through it alter this model's equality and hash, so
     * avoid mutating it while the model is a key in a hash-based collection.
     */
    public List<LFCardLinkedOfferModel> getCardlinkedOffers() {
        return mCardlinkedOffers;
    }

    public void setCardlinkedOffers(List<LFCardLinkedOfferModel> cardlinkedOffers) {
        mCardlinkedOffers = cardlinkedOffers;
    }

    public List<LFCouponCodeModel> getCouponCodeModels() {
        return mCouponCodeModels;
    }

    public void setCouponCodeModels(List<LFCouponCodeModel> couponCodeModels) {
        mCouponCodeModels = couponCodeModels;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class matching means a subclass instance is never equal to a plain
        // LFStoreOfferModel, even with identical fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Compares the LFStoreModel fields before the cheaper checks on this class's own fields.
        if (!super.equals(obj)) {
            return false;
        }

        LFStoreOfferModel that = (LFStoreOfferModel) obj;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike the ==
        // operator.
        if (Float.compare(that.mDistanceToStore, mDistanceToStore) != 0) {
            return false;
        }
        if (mDisplayName != null
                ? !mDisplayName.equals(that.mDisplayName)
                : that.mDisplayName != null) {
            return false;
        }
        if (mCardlinkedMerchantId != null
                ? !mCardlinkedMerchantId.equals(that.mCardlinkedMerchantId)
                : that.mCardlinkedMerchantId != null) {
            return false;
        }
        if (mCardlinkedOffers != null
                ? !mCardlinkedOffers.equals(that.mCardlinkedOffers)
                : that.mCardlinkedOffers != null) {
            return false;
        }
        if (mCouponCodeMerchantId != null
                ? !mCouponCodeMerchantId.equals(that.mCouponCodeMerchantId)
                : that.mCouponCodeMerchantId != null) {
            return false;
        }
        if (mCouponCodeModels != null
                ? !mCouponCodeModels.equals(that.mCouponCodeModels)
                : that.mCouponCodeModels != null) {
            return false;
        }
        // The group id is the last field compared; the result is true only if every earlier check
        // passed.
        return !(mGroupId != null ? !mGroupId.equals(that.mGroupId) : that.mGroupId != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each field folds in as result = 31 * result + fieldHash, starting from the base hash.
        // Null fields contribute 0.
        result = 31 * result + (mDisplayName != null ? mDisplayName.hashCode() : 0);
        result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
        // -0.0f also passes the == +0.0f test and contributes 0, while equals still tells it apart
        // from 0.0f. Unequal objects may share a hash, so this is consistent. Other values use
        // their IEEE bit pattern, for example 1.0f contributes 1065353216.
        result = 31 * result + (mDistanceToStore != +0.0f ? Float.floatToIntBits(mDistanceToStore) : 0);
        result = 31 * result + (mCardlinkedMerchantId != null ? mCardlinkedMerchantId.hashCode() : 0);
        result = 31 * result + (mCouponCodeMerchantId != null ? mCouponCodeMerchantId.hashCode() : 0);
        result = 31 * result + (mCardlinkedOffers != null ? mCardlinkedOffers.hashCode() : 0);
        result = 31 * result + (mCouponCodeModels != null ? mCouponCodeModels.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LFStoreOfferModel");
        sb.append("{mDisplayName='").append(mDisplayName).append('\'');
        sb.append(", mGroupId='").append(mGroupId).append('\'');
        sb.append(", mDistanceToStore=").append(mDistanceToStore);
        sb.append(", mCardlinkedMerchantId='").append(mCardlinkedMerchantId).append('\'');
        sb.append(", mCouponCodeMerchantId='").append(mCouponCodeMerchantId).append('\'');
        sb.append(", mCardlinkedOffers=").append(mCardlinkedOffers);
        sb.append(", mCouponCodeModels=").append(mCouponCodeModels);
        // This class's fields come first, then the LFStoreModel text follows after the closing
        // brace and a space.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
