/*
 * Extends the shared offer model with one extra JSON value, the "Restriction" object, which
 * Jackson fills on deserialization while skipping keys it does not recognise.
 */
package com.obletix.mobile.foundation.model.printableoffer;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferRestrictionModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Models a printable offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFPrintableOfferModel extends LFBaseOfferModel {

    /**
     * Stays null when the JSON has no "Restriction" key.
     */
    @JsonProperty("Restriction")
    private LFOfferRestrictionModel mRestriction;

    public LFOfferRestrictionModel getRestriction() {
        return mRestriction;
    }

    public void setRestriction(LFOfferRestrictionModel restriction) {
        mRestriction = restriction;
    }

    @Override
    public String toString() {
        // Prints this class's field first, then appends the superclass's text after the closing
        // brace.
        StringBuilder sb = new StringBuilder();
        sb.append("LFPrintableOfferModel");
        sb.append("{mRestriction=").append(mRestriction);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
