/*
 * Parsing holds the lock on the shared DateHelper.mServerDateFormat, so two deserializations never
 * parse with it at once. The time zone is set to UTC inside that lock just before each parse.
 */
package com.velnemex.sdk.core.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.velnemex.sdk.helpers.DateHelper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/** Reads the server's UTC timestamps (DateHelper.mServerFormat). */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        synchronized (DateHelper.mServerDateFormat) {
            DateHelper.mServerDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
            try {
                return DateHelper.mServerDateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // Wrapping the ParseException makes Gson report an unparseable date as a
                // JsonParseException.
                throw new JsonParseException(e);
            }
        }
    }
}
