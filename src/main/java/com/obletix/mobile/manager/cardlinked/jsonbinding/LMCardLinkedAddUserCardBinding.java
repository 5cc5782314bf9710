/*
 * Receives the add-card response from JSON; unknown properties are ignored and null fields are
 * left out when written back.
 */
package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LMCardLinkedAddUserCardBinding is a JSON binding object for the add card API call in CCS.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedAddUserCardBinding {

    /**
     * Numeric status, unlike the message code below.
     */
    @JsonProperty("status")
    public int status;

    @JsonProperty("msg")
    public String message;

    /**
     * Bound as a String here, unlike the int status field.
     */
    @JsonProperty("msg_code")
    public String msgCode;

    @JsonProperty("card_id")
    public String cardId;

    @JsonProperty("brand")
    public String brand;

    @JsonProperty("brand_string")
    public String brandString;
}
