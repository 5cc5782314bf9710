/*
 * Holds the restriction flags of one savings-card offer (printed, on card, redeemed), keyed by its
 * offer id and read through bean getters and setters.
 */
package com.obletix.mobile.manager.savingscard.binding;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model object binding class w/ Jackson annotations to support OfferRestrictions
 *  for population of savingscard offer model objects
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMSavingsCardOfferRestrictionsBinding extends LFModel {

    /**
     * The offer id can be null if the JSON has no matching key.
     */
    private String mOfferId;

    /**
     * Primitive flags start as false, so any flag missing from the JSON reads as false rather than
     * null.
     */
    private boolean mPrinted;

    private boolean mOnCard;

    private boolean mRedeemed;

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(final String offerId) {
        this.mOfferId = offerId;
    }

    public boolean isPrinted() {
        return mPrinted;
    }

    public void setPrinted(final boolean printed) {
        this.mPrinted = printed;
    }

    public boolean isOnCard() {
        return mOnCard;
    }

    public void setOnCard(final boolean onCard) {
        this.mOnCard = onCard;
    }

    public boolean isRedeemed() {
        return mRedeemed;
    }

    public void setRedeemed(final boolean redeemed) {
        this.mRedeemed = redeemed;
    }
}
