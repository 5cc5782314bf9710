/*
 * Reads a ShmIdentifier from a JSON primitive; an object or array fails in getAsJsonPrimitive.
 */
package com.velnemex.sdk.core.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;

import java.lang.reflect.Type;

/** A number is an id, anything else a reference. */
public class ShmIdentifierDeserializer implements JsonDeserializer<ShmIdentifier> {

    @Override
    public ShmIdentifier deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new ShmIdentifier.Id(primitive.getAsInt());
        }
        // Strings and booleans end up here, so the JSON string "42" becomes a Reference holding
        // "42", not an Id.
        return new ShmIdentifier.Reference(primitive.getAsString());
    }
}
