package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LMCardLinkedCreateUserBinding is a JSON binding object for the create user API call in CCS.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedCreateUserBinding {

    /**
     * Both status and msg_code are primitives. Absent keys read as 0, and NON_NULL never omits
     * them when writing.
     */
    @JsonProperty("status")
    public int status;

    @JsonProperty("msg")
    public String message;

    @JsonProperty("msg_code")
    public int msg_code;
}
