/*
 * Decodes a JSON response body into an instance of the class given at construction, using a
 * Jackson mapper owned by this loader. The result goes on to postProcessData, which by default
 * casts it to T.
 */
package com.obletix.mobile.foundation.loader;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Loader to download a JSON and extract data into the data object.
 */
public class LFJSONLoader<T> extends LFLoader<T> {
    protected final Class mClazz;

    protected final ObjectMapper mObjectMapper;

    public LFJSONLoader(final Class clazz) {
        Validate.notNull(clazz, "Data class type must be supplied!");
        mClazz = clazz;

        mObjectMapper = new ObjectMapper();
        // Properties missing from the target class are skipped instead of failing, and
        // unrecognised enum names become null.
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mObjectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object readFromServer(final InputStream iStream) throws Exception {
        Validate.notNull(iStream, "<iStream> cannot be null");

        // Parse and mapping errors are logged and leave this null, which LFLoader reports through
        // onLoaderFailure with a null error. Other IOExceptions propagate and become an LFError.
        Object mappedObj = null;
        try {
            mappedObj = mObjectMapper.readValue(iStream, this.mClazz);
        } catch (JsonParseException e) {
            LFLog.d(TAG, "LFJSONLoader JSON parsing error", e);
        } catch (JsonMappingException e) {
            LFLog.d(TAG, "LFJSONLoader JSON mapping error", e);
        }

        return mappedObj;
    }
}
