package com.obletix.mobile.foundation.util;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * This utility class provides simple JSON to Map/Object conversions.
 */
public class LFJsonUtils
{
    private static ObjectMapper sObjectMapper;

    /**
     * Converts From any {@link java.lang.Object} to a JSON string.
     *
     * @param data The object to be converted to a JSON string
     * @return JSON string
     */
    public static String toJSON(Object data)
    {
        return toJSON(data, getObjectMapper());
    }

    /**
     * Converts From any {@link java.lang.Object} to a JSON string.
     *
     * @param data The object to be converted to a JSON string
     * @param jsonObjectMapper ObjectMapper that knows how to deal with the supplied data
     * @return JSON string
     */
    public static String toJSON(Object data, ObjectMapper jsonObjectMapper)
    {
        String jsonString = null;
        if (data != null && jsonObjectMapper != null)
        {
            try
            {
                jsonString = jsonObjectMapper.writeValueAsString(data);
            }
            catch(JsonProcessingException e)
            {
                LFLog.e("LFUtils", "LFJsonUtils toJSON(data) ObjectMapper.writeValueAsString failed", e);
            }
        }
        return jsonString;
    }

    /**
     * Converts a JSON String into a Map&lt;String, Object&gt;. The JSON String must represent a JSON Object; JSON Arrays will fail to parse.
     *
     * @param jsonString The JSON string to be converted to a java Map
     * @return java Map representation of inputted JSON
     */
    public static Map<String, Object> fromJSON(String jsonString)
    {
        return LFMapUtils.cast(fromJSON(jsonString, Map.class));
    }

    /**
     * Converts a JSON String into an {@link java.lang.Object} of the Class of the type param
     *
     * @param jsonString The JSON string to be converted
     * @param type class object of the desired return type
     * @return the desired return type
     */
    public static <T> T fromJSON(String jsonString, Class<T> type)
    {
        return fromJSON(jsonString, type, getObjectMapper());
    }

    /**
     * Converts a JSON String into an {@link java.lang.Object} of the Class of the type param
     *
     * @param jsonString The JSON string to be converted
     * @param type class object of the desired return type
     * @param jsonObjectMapper ObjectMapper that knows how to deal with the supplied data
     * @return the desired return type
     */
    public static <T> T fromJSON(String jsonString, Class<T> type, ObjectMapper jsonObjectMapper)
    {
        T outputObj = null;

        if (!TextUtils.isEmpty(jsonString) && type != null && jsonObjectMapper != null)
        {
            try
            {
                outputObj = jsonObjectMapper.readValue(jsonString, type);
            }
            catch(IOException e)
            {
                LFLog.e("LFUtils", "LFJsonUtils fromJSON(jsonString) ObjectMapper.readValue to Map failed", e);
            }
        }

        return outputObj;
    }

    private static synchronized ObjectMapper getObjectMapper()
    {
        if (sObjectMapper == null)
        {
            sObjectMapper = new ObjectMapper();
            //If the JSON has keys that don't map to properties of this object, they will be ignored
            sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            //Allows us to put non standard content in our fields, like a new type in an enum and have it
            //corrected to null instead of failing deserialization
            sObjectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        }
        return sObjectMapper;
    }
}
