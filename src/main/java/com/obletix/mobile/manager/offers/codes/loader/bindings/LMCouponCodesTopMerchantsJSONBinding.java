/*
 * Maps a top merchants JSON response onto public fields through Jackson, in the same shape as the
 * merchant search binding: a "response" object with a count, a start index and a "docs" array read
 * as merchants. Unknown keys are ignored at every level.
 */
package com.obletix.mobile.manager.offers.codes.loader.bindings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCouponCodesTopMerchantsJSONBinding {

    
    @JsonProperty("response")
    public Response response;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        
        @JsonProperty("numFound")
        public int numFound;
        
        @JsonProperty("start")
        public int start;
        
        /**
         * Read from the JSON key "docs"; renaming the field leaves the mapping unchanged.
         */
        @JsonProperty("docs")
        public List<Merchant> merchants;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Merchant {

            @JsonProperty("Name")
            public String name;
            
            @JsonProperty("NormalizedName")
            public String normalizedName;

            @JsonProperty("MerchantImgUrlLg")
            public String merchantImgUrlLg;

            @JsonProperty("MerchantImgUrlSm")
            public String merchantImgUrlSm;
        }
    }
}
