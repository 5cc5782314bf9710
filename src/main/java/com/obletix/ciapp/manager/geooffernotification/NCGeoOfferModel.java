/*
 * Pairs a store offer with an offer in one mutable value object. Equality and hashing use both
 * fields and tolerate nulls. Because the setters change those same fields, hash-based collections
 * hold these objects correctly only while the fields stay unchanged.
 */
package com.obletix.ciapp.manager.geooffernotification;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;

public class NCGeoOfferModel extends LFModel {
    LFStoreOfferModel mStoreOfferModel;
    LFBaseOfferModel mOfferModel;

    public NCGeoOfferModel(LFStoreOfferModel storeOfferModel, LFBaseOfferModel offerModel) {
        mStoreOfferModel = storeOfferModel;
        mOfferModel = offerModel;
    }

    public LFStoreOfferModel getStoreOfferModel() {
        return mStoreOfferModel;
    }

    /**
     * Replacing this field changes equals and hashCode, so an instance already stored as a HashMap
     * key or HashSet element may no longer be found.
     */
    public void setStoreOfferModel(LFStoreOfferModel storeOfferModel) {
        mStoreOfferModel = storeOfferModel;
    }

    public LFBaseOfferModel getOfferModel() {
        return mOfferModel;
    }

    public void setOfferModel(LFBaseOfferModel offerModel) {
        mOfferModel = offerModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance is never equal to an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        NCGeoOfferModel that = (NCGeoOfferModel) o;

        // Two null fields count as equal, while null against non-null counts as unequal.
        if (mOfferModel != null ? !mOfferModel.equals(that.mOfferModel) : that.mOfferModel != null)
            return false;
        return !(mStoreOfferModel != null ? !mStoreOfferModel.equals(that.mStoreOfferModel) : that.mStoreOfferModel != null);

    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so both-null gives 0; the store offer is weighted by 31
        // before the offer is added.
        int result = mStoreOfferModel != null ? mStoreOfferModel.hashCode() : 0;
        result = 31 * result + (mOfferModel != null ? mOfferModel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NCGeoOfferModel");
        sb.append("{mStoreOfferModel=").append(mStoreOfferModel);
        sb.append(", mOfferModel=").append(mOfferModel);
        // The superclass string is appended after the closing brace.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
