/*
 * Base for JSON-backed models: serialize hands the instance to LFJsonUtils.toJSON, and deserialize
 * hands a string and target class to LFJsonUtils.fromJSON. The Jackson settings turn off automatic
 * detection of fields, getters and setters, so only members a subclass marks explicitly take part.
 * Null values are left out of output, and unknown input keys are ignored.
 */
package com.obletix.mobile.foundation.model;

import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Base class for all Models
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL) //don't save null variables to json
@JsonIgnoreProperties(ignoreUnknown = true) //ignore unknown properties
public class LFModel {

    public String serialize() {
        return LFJsonUtils.toJSON(this);
    }

    public static String serialize(LFModel model) {
        return (model != null) ? model.serialize() : null;
    }

    public static <T extends LFModel> T deserialize(String body, Class<T> typeRef) {
        return LFJsonUtils.fromJSON(body, typeRef);
    }

    /**
     * Throws instead of falling back to identity, so a subclass must override both equals and
     * hashCode before its instances are compared or hashed.
     */
    @Override
    public boolean equals(Object o) {
        throw new IllegalStateException("equals() must be overridden in LFModel descendants");
    }

    @Override
    public int hashCode() {
        throw new IllegalStateException("hashCode() must be overridden in LFModel descendants");
    }

    @Override
    public String toString() {
        return "LFModel{}";
    }
}
