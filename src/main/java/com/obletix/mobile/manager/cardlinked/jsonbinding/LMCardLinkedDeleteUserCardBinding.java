package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LMCardLinkedDeleteUserCardBinding is a JSON binding object for the delete user card API call in CCS.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedDeleteUserCardBinding {

    @JsonProperty("msg")
    public String message;

    /**
     * msg_code is a primitive, so a missing key cannot be told apart from an explicit 0.
     */
    @JsonProperty("msg_code")
    public int msg_code;
}
