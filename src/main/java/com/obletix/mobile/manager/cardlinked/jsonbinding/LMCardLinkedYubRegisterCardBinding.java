package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * LMCardLinkedYubRegisterCardBinding is a JSON binding object for the YUB register card response.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedYubRegisterCardBinding {
    /**
     * All four fields are strings bound by their JSON names, and unknown keys are ignored.
     */
    public String response_code;
    public String token;
    public String cc_type;
    public String cc_last4;
}
