/*
 * Extends the shared offer model with the set of merchants an offer applies to. It also holds an
 * offer state read from the "Restrictions" key, which defaults to NONE when the key is absent.
 */
package com.obletix.mobile.foundation.model.savingscard;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

/**
 * Models a savings card offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFSavingsCardOfferModel extends LFBaseOfferModel {

    public enum Restrictions {

        /**
         * No restrictions for offer.
         */
        NONE,

        /**
         * On card.
         */
        ON_CARD,

        /**
         * Redeemed.
         */
        REDEEMED
    }

    /**
     * Because this is a Set, duplicates collapse through LFMerchantModel.equals and hashCode,
     * which compare every merchant field. Two entries that differ only in promotion count both
     * stay.
     */
    @JsonProperty("Merchants")
    private Set<LFMerchantModel> mMerchants;

    /**
     * NONE is kept when the JSON omits the key, but a null passed to the setter replaces it.
     */
    @JsonProperty("Restrictions")
    private Restrictions mRestrictions = Restrictions.NONE;

    public Set<LFMerchantModel> getMerchants() {
        return mMerchants;
    }

    public void setMerchants(Set<LFMerchantModel> merchants) {
        mMerchants = merchants;
    }

    public Restrictions getRestrictions() {
        return mRestrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        mRestrictions = restrictions;
    }

    @Override
    public String toString() {
        // Prints the merchants and the restriction, then appends the superclass's text.
        final StringBuilder sb = new StringBuilder();
        sb.append("LFSavingsCardOfferModel");
        sb.append("{mMerchants=").append(mMerchants);
        sb.append(", mRestrictions=").append(mRestrictions);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
