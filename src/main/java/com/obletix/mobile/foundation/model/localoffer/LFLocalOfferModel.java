package com.obletix.mobile.foundation.model.localoffer;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * <p>Data model class for offer source local offers.</p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFLocalOfferModel extends LFBaseOfferModel  {

    // ----- Fields -----
    @JsonProperty("Stores")
    private List<LFStoreModel> mAvailableLocations;

    /**
     * JSON keys "Stores" and "PoweredByLogoUrl" bind straight to these fields; other keys in the
     * payload are skipped because of the class-level ignoreUnknown setting.
     */
    @JsonProperty("PoweredByLogoUrl")
    private String mPoweredByLogoUrl;


    // ----- Properties -----
    /**
     * Gets the list of store models it is available at.
     *
     * @return The list of store models it is available at.
     */
    public List<LFStoreModel> getAvailableLocations() {
        // Returns the stored list itself, not a copy, so changes made through it show up in this
        // model. Null when the payload had no "Stores" key.
        return mAvailableLocations;
    }

    /**
     * Sets the list of store models it is available at.
     *
     * @param availableLocations The list of store models it is available at.
     */
    public void setAvailableLocations(final List<LFStoreModel> availableLocations) {
        // Keeps the caller's list reference, so later changes to that list are seen here.
        mAvailableLocations = availableLocations;
    }

    /**
     * Gets the URL to the "powered by" logo (this logo will be associated with the overall company that publishes the offer, not with
     * an individual store).
     *
     * @return The URL to the "powered by" logo (this logo will be associated with the overall company that publishes the offer,
     *         not with an individual store).
     */
    public String getPoweredByLogoUrl() {
        return mPoweredByLogoUrl;
    }

    /**
     * Sets the URL to the "powered by" logo (this logo will be associated with the overall company that publishes the offer, not
     * with an individual store).
     *
     * @param poweredByLogoUrl The URL to the "powered by" logo (this logo will be associated with the overall company that publishes
     *                         the offer, not with an individual store).
     */
    public void setPoweredByLogoUrl(final String poweredByLogoUrl) {
        mPoweredByLogoUrl = poweredByLogoUrl;
    }


    // ----- Operator Overrides -----
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Ends with the base offer's own text so inherited fields also appear in the output.
        final StringBuilder sb = new StringBuilder();
        sb.append("LFLocalOfferModel");
        sb.append("{mAvailableLocations=").append(mAvailableLocations);
        sb.append(", mPoweredByLogoUrl='").append(mPoweredByLogoUrl).append('\'');
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
