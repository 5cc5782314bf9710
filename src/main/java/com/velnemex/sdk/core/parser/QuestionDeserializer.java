/*
 * Reads a JSON object with id, text and type, and picks the Survey.Question subclass whose TYPE
 * constant equals type; QuestionSerializer writes the same fields.
 */
package com.velnemex.sdk.core.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velnemex.sdk.features.survey.model.Survey;

import java.lang.reflect.Type;
import java.util.List;

/** Picks the question class from its "type". */
public class QuestionDeserializer implements JsonDeserializer<Survey.Question> {

    @Override
    public Survey.Question deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        JsonObject json = element.getAsJsonObject();
        // id, text and type are required: get returns null for a missing key, so reading its value
        // fails.
        long id = json.get("id").getAsLong();
        String text = json.get("text").getAsString();
        String type = json.get("type").getAsString();
        switch (type) {
            case Survey.Question.MultipleChoice.TYPE:
                // The anonymous TypeToken keeps the full List<Proposition> type, so context
                // deserializes each element as a Proposition.
                List<Survey.Question.MultipleChoice.Proposition> propositions = context.deserialize(json.get("propositions"),
                        new TypeToken<List<Survey.Question.MultipleChoice.Proposition>>() {}.getType());
                // allow_multiple is optional and counts as false when absent.
                return new Survey.Question.MultipleChoice(id, text, json.has("allow_multiple") && json.get("allow_multiple").getAsBoolean(), propositions);
            case Survey.Question.Binary.TYPE:
                return new Survey.Question.Binary(id, text);
            case Survey.Question.Open.TYPE:
                return new Survey.Question.Open(id, text);
            default:
                // Any type other than the three known ones fails the whole parse.
                throw new JsonParseException("Unknown question type " + type);
        }
    }
}
