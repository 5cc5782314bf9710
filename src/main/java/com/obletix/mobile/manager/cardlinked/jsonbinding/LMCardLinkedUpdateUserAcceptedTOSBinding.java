package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LMCardLinkedUpdateUserAcceptedTOSBinding is a JSON binding object for the update accepted TOS API call in CCS.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedUpdateUserAcceptedTOSBinding {

    @JsonProperty("msg")
    public String msg;

    /**
     * msg_code is a primitive, so an absent key reads as 0.
     */
    @JsonProperty("msg_code")
    public int msg_code;
}
