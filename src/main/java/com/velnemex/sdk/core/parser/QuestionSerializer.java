/*
 * Writes a Survey.Question as a JSON object with id, text and type, in the shape
 * QuestionDeserializer reads back.
 */
package com.velnemex.sdk.core.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnemex.sdk.features.survey.model.Survey;

import java.lang.reflect.Type;

/** Writes a question's fields with its "type". */
public class QuestionSerializer implements JsonSerializer<Survey.Question> {

    @Override
    public JsonElement serialize(Survey.Question src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("id", src.getId());
        json.addProperty("text", src.getText());
        // Multiple-choice questions also get allow_multiple, which is always written so it reads
        // back as stored, and propositions, serialized through context by Gson's rules for their
        // type.
        if (src instanceof Survey.Question.MultipleChoice) {
            Survey.Question.MultipleChoice multipleChoice = (Survey.Question.MultipleChoice) src;
            json.addProperty("type", Survey.Question.MultipleChoice.TYPE);
            json.addProperty("allow_multiple", multipleChoice.getAllowMultiple());
            json.add("propositions", context.serialize(multipleChoice.getPropositions()));
        } else if (src instanceof Survey.Question.Binary) {
            json.addProperty("type", Survey.Question.Binary.TYPE);
        } else {
            json.addProperty("type", Survey.Question.Open.TYPE);
        }
        return json;
    }
}
