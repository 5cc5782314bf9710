package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * LMCardLinkedActivateOfferResultBinding is a JSON binding object for the activate offer result from the CCS server.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedActivateOfferResultBinding {

    /**
     * Fields bind by name. msg_code is a primitive, so a missing key reads as 0.
     */
    public String enrollment_id;
    public String msg;
    public int msg_code;
}
