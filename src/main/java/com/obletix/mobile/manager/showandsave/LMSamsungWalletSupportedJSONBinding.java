/*
 * Holds the server's yes/no answer to the device support check; as a primitive, mResult stays
 * false when the "result" key is missing.
 */
package com.obletix.mobile.manager.showandsave;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * {
 *     "result": true
 * }
 *
 * @internal
 *
 * @ingroup loaders
 * @ingroup managers-showandsave
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMSamsungWalletSupportedJSONBinding
{
    @JsonProperty("result")
    public boolean mResult;
}
