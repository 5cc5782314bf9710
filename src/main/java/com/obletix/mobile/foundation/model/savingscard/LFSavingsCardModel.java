/*
 * Holds one savings card read from JSON: the merchant it belongs to, the card number, its password
 * and the list of offers on it. equals and hashCode use only the card number and the merchant's
 * id. The password, the offers and every other merchant field play no part in comparison or
 * hashing.
 */
package com.obletix.mobile.foundation.model.savingscard;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Models the savings card information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFSavingsCardModel extends LFModel {

    @JsonProperty("Merchant")
    private LFMerchantModel mMerchant;

    @JsonProperty("CardNumber")
    private String mCardNumber;

    @JsonProperty("Password")
    private String mPassword;

    @JsonProperty("Offers")
    private List<LFSavingsCardOfferModel> mOffers;

    public LFMerchantModel getMerchant() {
        return mMerchant;
    }

    public void setMerchant(LFMerchantModel merchant) {
        mMerchant = merchant;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public List<LFSavingsCardOfferModel> getOffers() {
        return mOffers;
    }

    public void setOffers(List<LFSavingsCardOfferModel> offers) {
        mOffers = offers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LFSavingsCardModel that = (LFSavingsCardModel) o;

        // Card numbers match when both are null or both are equal strings.
        if (mCardNumber != null ? !mCardNumber.equals(that.mCardNumber) : that.mCardNumber != null) {
            return false;
        }
        // If this card has a merchant with an id, the other card needs a merchant with the same
        // id. Otherwise the other card matches when it has no merchant, or has a merchant without
        // an id. For example, given equal card numbers, a card whose merchant has a null id equals
        // a card with no merchant.
        return mMerchant != null && mMerchant.getMerchantId() != null
                ? that.mMerchant != null && mMerchant.getMerchantId().equals(that.mMerchant.getMerchantId())
                : that.mMerchant == null || that.mMerchant.getMerchantId() == null;
    }

    @Override
    public int hashCode() {
        int result = 177;
        // Mirrors equals: a missing merchant and a merchant without an id both contribute 0, so
        // cards that equals treats as equal hash alike. With both values absent the result is 177
        // * 31 * 31 = 170,097.
        result = 31 * result + (mMerchant != null && mMerchant.getMerchantId() != null
                ? mMerchant.getMerchantId().hashCode()
                : 0);
        result = 31 * result + (mCardNumber != null ? mCardNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LFSavingsCardModel");
        // Prints all four fields, including the password and offers that equals ignores, then the
        // superclass's text.
        sb.append("{mMerchant='").append(mMerchant).append('\'');
        sb.append(", mCardNumber='").append(mCardNumber).append('\'');
        sb.append(", mPassword='").append(mPassword).append('\'');
        sb.append(", mOffers=").append(mOffers);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
