/*
 * Offer data for a linked card that adds a transaction id, merchant, offer URL and state to the
 * fields of LFBaseOfferModel, each read from and written to the JSON key named on it. The
 * accessors only get and set these fields, and toString lists all four before appending the
 * parent's text.
 */
package com.obletix.mobile.foundation.model.cardlinkedoffer;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Offer Model that represents an offer on a {@link LFCardLinkedCardModel}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFCardLinkedOfferModel extends LFBaseOfferModel {

    /**
     * Lifecycle of the offer; in JSON it is carried as the constant name, such as "ACTIVATED".
     */
    public enum OfferState {
        AVAILABLE,
        ACTIVATED,
        REDEEMED
    }

    @JsonProperty("TransactionId")
    private String mTransactionId;
    @JsonProperty("Merchant")
    private LFMerchantModel mMerchant;
    @JsonProperty("OfferUrl")
    private String mOfferUrl;
    /**
     * A newly constructed offer starts as AVAILABLE and keeps that state when the JSON has no
     * OfferState key.
     */
    @JsonProperty("OfferState")
    private OfferState mOfferState = OfferState.AVAILABLE;

    public LFMerchantModel getMerchant() {
        return mMerchant;
    }

    public void setMerchant(LFMerchantModel merchant) {
        mMerchant = merchant;
    }

    public String getOfferUrl() {
        return mOfferUrl;
    }

    public void setOfferUrl(String offerUrl) {
        mOfferUrl = offerUrl;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public OfferState getOfferState() {
        return mOfferState;
    }

    public void setOfferState(OfferState offerState) {
        mOfferState = offerState;
    }

    /**
     * The state is printed between quotes, for example mOfferState='REDEEMED'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LFCardLinkedOfferModel");
        sb.append("{mTransactionId='").append(mTransactionId).append('\'');
        sb.append(", mMerchant=").append(mMerchant);
        sb.append(", mOfferUrl='").append(mOfferUrl).append('\'');
        sb.append(", mOfferState='").append(mOfferState).append('\'');
        sb.append('}');
        sb.append(' ').append(super.toString());
        return sb.toString();
    }
}
