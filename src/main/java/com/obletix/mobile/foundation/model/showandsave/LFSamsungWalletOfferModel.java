/*
 * A Jackson-mapped wallet offer that adds a merchant and a ticket id to LFBaseOfferModel. Unknown
 * JSON properties are ignored rather than failing the parse.
 */
package com.obletix.mobile.foundation.model.showandsave;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A wallet offer; once activated it holds the id of its ticket in the wallet app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFSamsungWalletOfferModel extends LFBaseOfferModel {

    @JsonProperty("Merchant")
    private LFMerchantModel mMerchant;

    /**
     * Read from the TicketId property; stays null when the JSON lacks it.
     */
    @JsonProperty("TicketId")
    private String mTicketId;

    public LFMerchantModel getMerchant() {
        return mMerchant;
    }

    public void setMerchant(final LFMerchantModel merchant) {
        mMerchant = merchant;
    }

    public String getTicketId() {
        return mTicketId;
    }

    public void setTicketId(final String ticketId) {
        mTicketId = ticketId;
    }

    @Override
    public String toString() {
        // Appends the superclass's toString so the base offer fields print too.
        return "LFSamsungWalletOfferModel{mMerchant=" + mMerchant + ", mTicketId='" + mTicketId + "'} " + super.toString();
    }
}
