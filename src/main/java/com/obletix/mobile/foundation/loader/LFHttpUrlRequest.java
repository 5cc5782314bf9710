/*
 * Holds the URL, header map, millisecond timeouts, optional payload and method name for one HTTP
 * call. LFLoader's background task reads them through the getters, writing the payload only when
 * it is non-null and setting the method only when it is non-empty.
 */
package com.obletix.mobile.foundation.loader;

import org.apache.commons.lang.Validate;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulate an HTTP request with URL.
 *
 */
public class LFHttpUrlRequest {
    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";
    public static final String HTTP_PUT = "PUT";
    public static final String HTTP_DELETE = "DELETE";
    public static final String HTTP_HEAD = "HEAD";

    public static final int DEFAULT_CONNECT_TIMEOUT_MILLI_SECONDS = 5000;
    public static final int DEFAULT_READ_TIMEOUT_MILLI_SECONDS = 60000;

    final URL mUrl;

    final Map<String, String> mHeader;

    int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT_MILLI_SECONDS;

    int mReadTimeout = DEFAULT_READ_TIMEOUT_MILLI_SECONDS;

    Object mPayload;

    /**
     * formRequestWithURL passes its method argument through, so a null method replaces this GET
     * default and connectToURL then leaves the connection's own default method in place.
     */
    String mRequestMethod = HTTP_GET;

    public LFHttpUrlRequest(final URL url) {
        Validate.notNull(url, "<url> cannot be null!");
        mUrl = url;
        mHeader = new HashMap<String, String>();
    }

    public URL getUrl() {
        return mUrl;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    /**
     * No range check here; HttpURLConnection rejects negative values and treats zero as no limit.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    public Object getPayload() {
        return mPayload;
    }

    /**
     * LFLoader.writeToServer sends byte[] as is and String as UTF-8, and throws
     * UnsupportedOperationException for other types.
     */
    public void setPayload(final Object payload) {
        mPayload = payload;
    }

    public String getHeader(final String key) {
        return mHeader.get(key);
    }

    /**
     * Validate rejects null or empty keys and values; an existing key is overwritten.
     */
    public void setHeader(final String key, final String value) {
        Validate.notEmpty(key, "header <key> cannot be empty!");
        Validate.notEmpty(value, "header <value> cannot be empty");
        mHeader.put(key, value);
    }

    public void removeHeader(final String key) {
        mHeader.remove(key);
    }

    /**
     * Returns the live map, so edits through it change what is sent.
     */
    public Map<String, String> getHeaders() {
        return mHeader;
    }

    /**
     * Unlike setHeader, entries are not validated; matching keys are replaced and a null map is
     * ignored.
     */
    public void setAllHeaders(final Map<String, String> headers) {
        if (headers != null) {
            mHeader.putAll(headers);
        }
    }

    public void clearHeaders() {
        mHeader.clear();
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    public void setRequestMethod(final String requestMethod) {
        mRequestMethod = requestMethod;
    }

    @Override
    public String toString() {
        return "LFHttpUrlRequest{"
                + "mUrl=" + mUrl
                + ", mConnectTimeout=" + mConnectTimeout
                + ", mReadTimeout=" + mReadTimeout
                + ", mPayload=" + mPayload
                + ", mHeader=" + mHeader
                + ", mRequestMethod='" + mRequestMethod + '\''
                + '}';
    }
}
