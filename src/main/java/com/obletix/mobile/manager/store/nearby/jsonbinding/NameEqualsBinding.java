/*
 * Wraps one name in an equality operator object for a store filter, which Jackson writes under the
 * "$eq" key.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import com.fasterxml.jackson.annotation.JsonProperty;

// Example: "name": { "$eq" : name }
public class NameEqualsBinding {

    public NameEquals name = new NameEquals();

    public NameEqualsBinding(String equalString) {
        name.eq = equalString;
    }

    public static class NameEquals {
        @JsonProperty("$eq")
        public String eq;
    }
}
