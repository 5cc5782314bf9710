package com.obletix.mobile.manager.showandsave;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A jackson binding for the Show and Save response JSON object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMShowAndSaveResponseJSONBinding {

    /**
     * The offers arrive under the JSON key "hashMapList". Other keys are skipped because unknown
     * properties are ignored.
     */
    @JsonProperty("hashMapList")
    private List<LMShowAndSaveOfferJSONBinding> mOfferList;

    /**
     * Gets the list of offers in this response
     * @return - The offer list
     */
    public List<LMShowAndSaveOfferJSONBinding> getOfferList() {
        // Returns null when the response had no "hashMapList" key.
        return mOfferList;
    }

    /**
     * Sets the offer list
     * @param offerList - The offer list
     */
    public void setOfferList(List<LMShowAndSaveOfferJSONBinding> offerList) {
        mOfferList = offerList;
    }

}
