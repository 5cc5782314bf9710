/*
 * A Jackson-mapped offer that adds a merchant and a title to LFBaseOfferModel, read from the
 * Merchant and Title properties. Unknown properties are skipped.
 */
package com.obletix.mobile.foundation.model.showandsave;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A show & save offer: shown at the store's till from the phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFShowAndSaveOfferModel extends LFBaseOfferModel {

    /**
     * Parsed as a nested LFMerchantModel object.
     */
    @JsonProperty("Merchant")
    private LFMerchantModel mMerchant;

    /**
     * Stays null when the JSON has no Title.
     */
    @JsonProperty("Title")
    private String mTitle;

    public LFMerchantModel getMerchant() {
        return mMerchant;
    }

    public void setMerchant(final LFMerchantModel merchant) {
        mMerchant = merchant;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        // Prints its own two fields, then the superclass's toString.
        return "LFShowAndSaveOfferModel{mMerchant=" + mMerchant + ", mTitle='" + mTitle + "'} " + super.toString();
    }
}
