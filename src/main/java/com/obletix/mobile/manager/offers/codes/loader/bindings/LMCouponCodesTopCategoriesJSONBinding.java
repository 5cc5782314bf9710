/*
 * Maps a top categories JSON response through Jackson, where each doc carries its categories as a
 * JSON string rather than as a nested array. A setter parses that string a second time into id and
 * name pairs.
 */
package com.obletix.mobile.manager.offers.codes.loader.bindings;

import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCouponCodesTopCategoriesJSONBinding {
    /**
     * Instance of Response with top categories
     */
    @JsonProperty("response")
    public Response response;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        @JsonProperty("numFound")
        public int numFound;

        @JsonProperty("start")
        public int start;

        @JsonProperty("docs")
        public List<RelatedCategories> categories;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class RelatedCategories {
            /**
             * Has no JSON property of its own and is filled only by setJSON, so it stays null when
             * a doc lacks "related_categories".
             */
            public Category[] categories;

            @JsonSetter("related_categories")
            public void setJSON(String jsonString) {
                // Parses the string value again with LFJsonUtils into an array of Category.
                categories = LFJsonUtils.fromJSON(jsonString, Category[].class);
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Category {

                @JsonProperty("id")
                public String id;

                @JsonProperty("name")
                public String name;
            }
        }
    }
}
