/*
 * Immutable record of an HTTP reply's status code, status message and headers, built by LFLoader's
 * background task before the body is read; isSuccessStatusCode counts codes 200 through 299 as
 * success.
 */
package com.obletix.mobile.foundation.loader;

import java.util.List;
import java.util.Map;

/**
 * Encapsulate an HTTP response.
 *
 */
public class LFHttpUrlResponse {
    final int ResponseCode;
    /**
     * Map from HttpURLConnection.getHeaderFields, stored by reference.
     */
    final Map<String, List<String>> Headers;
    final String responseMessage;

    public LFHttpUrlResponse(final int responseCode,
                             final String aResponseMessage,
                             final Map<String, List<String>> headers) {
        ResponseCode = responseCode;
        this.responseMessage = aResponseMessage;
        Headers = headers;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Map<String, List<String>> getHeaders() {
        return Headers;
    }

    @Override
    public String toString() {
        return "LFHttpUrlResponse{"
                + "ResponseCode=" + ResponseCode
                + ", responseMessage='" + responseMessage + '\''
                + ", Headers=" + Headers
                + '}';
    }
}
