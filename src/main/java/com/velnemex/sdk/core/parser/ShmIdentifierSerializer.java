/*
 * Writes a ShmIdentifier as the primitive that ShmIdentifierDeserializer turns back into the same
 * kind: Id 7 becomes 7, and Reference "abc" becomes "abc".
 */
package com.velnemex.sdk.core.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;

import java.lang.reflect.Type;

/** An id is written as a number, a reference as a string. */
public class ShmIdentifierSerializer implements JsonSerializer<ShmIdentifier> {

    @Override
    public JsonElement serialize(ShmIdentifier src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof ShmIdentifier.Id) {
            return new JsonPrimitive(((ShmIdentifier.Id) src).getId());
        }
        // Any value that is not an Id is cast to Reference.
        return new JsonPrimitive(((ShmIdentifier.Reference) src).getRef());
    }
}
