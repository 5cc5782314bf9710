package com.obletix.mobile.manager.shared.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.util.LFStringUtils;
import com.obletix.mobile.foundation.util.apache.MapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Extend this class to leverage the capabilities of the MSO frameworks CPR
 * functionality. Handle the invocation of formCPRRequest(String serviceString,
 * String remainingPath, Map<String, String> queryParameters, Map<String,
 * String> headers) to initiate a request to CPR.
 *
 * @param <T> returned object type
 */
public abstract class LMCPRLoader<T> extends LFJSONLoader<T> {

    /**
     * Parameter names used in the CPR query parameter.
     */
    protected static final String GWAUTH_PARAM = "gwauth_token";
    protected static final String TIME_STAMP_PARAM = "ts";
    protected static final String SIGNATURE_PARAM = "sig";

    protected static final String CPR_TIMESTAMP_PATTERN =
        "yyyy-MM-dd'T'HH:mm:ssZ";

    protected static final String CONFIG_KEY_CPR_HOST_URL =
        "servers.cpr.base.url";

    private LMDeviceManager mDeviceManager;

    private LMApplicationManager mApplicationManager;

    private LMConfigurationManager mConfigManager;

    /**
     * All three managers are required. Each null check throws on failure, so a constructed loader
     * always holds non-null managers.
     */
    protected LMCPRLoader(Class cls,
        LMConfigurationManager configManager,
        LMDeviceManager deviceManager,
        LMApplicationManager applicationManager) {
        super(cls);

        Validate.notNull(configManager,
            "<configManager> cannot be null!");
        Validate.notNull(deviceManager,
            "<deviceManager> must not be null!");
        Validate.notNull(applicationManager,
            "<applicationManager> must not be null!");

        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mConfigManager = configManager;
    }

    /**
     * Initiates an request to CPR using the MSO frameworks CPR functionality.
     *
     * @param serviceString the identifier of the CPR service ie: socialTiles.
     * @param remainingPath the remaining URL path to append.
     * @param queryParameters additional query parameters to pass to the server.
     * @return true if the request was submitted successfully, false
     *          otherwise.
     */
    protected boolean formCPRRequest(String serviceString, String remainingPath,
        Map<String, String> queryParameters) {

        return formCPRRequest(serviceString, remainingPath, queryParameters, null);
    }

    /**
     * Initiates an request to CPR using the MSO frameworks CPR functionality.
     *
     * @param serviceString the identifier of the CPR service ie: socialTiles.
     * @param remainingPath the remaining URL path to append.
     * @param queryParameters additional query parameters to pass to the server.
     * @param headers Custom headers added to the request, can be null.
     * @return true if the request was submitted successfully, false
     *          otherwise.
     */
    protected boolean formCPRRequest(String serviceString, String remainingPath,
        Map<String, String> queryParameters, Map<String, String> headers) {

        return formCPRRequest(serviceString,
            remainingPath,
            queryParameters,
            headers,
            null,
            null);
    }
    
    /**
     * Initiates an request to CPR using the MSO frameworks CPR functionality.
     *
     * @param serviceString the identifier of the CPR service ie: socialTiles.
     * @param remainingPath the remaining URL path to append.
     * @param queryParameters additional query parameters to pass to the server.
     * @param headers Custom headers added to the request, can be null.
     * @param payload The payload to send to the server.
     * @param method The HTTP method to use for the request.
     * @return true if the request was submitted successfully, false
     *          otherwise.
     */
    protected boolean formCPRRequest(String serviceString, String remainingPath,
        Map<String, String> queryParameters, Map<String, String> headers,
        Object payload, String method) {
        // An empty service string fails validation here, before any configuration is read.
        Validate.notEmpty(serviceString,
            "serviceString should not be empty!");

        boolean retval = false;

        String cprHostUrl = getCprHostUrl();
        int pid = getPID();

        // A missing host URL or a product ID of 0 means CPR is not configured, so nothing is sent
        // and false is returned.
        if (!TextUtils.isEmpty(cprHostUrl) && pid != 0) {
            // A null path becomes empty so the formatted URL never contains the text "null".
            remainingPath = (remainingPath != null) ? remainingPath : "";

            String requestUrl =
                String.format("%s/%s/%s%s", cprHostUrl, serviceString, pid,
                    remainingPath);

            Uri requestUri = Uri.parse(requestUrl);

            // Setup CPR query parameters
            Uri.Builder uriBuilder = requestUri.buildUpon();

            // When no signature can be computed, the request is dropped and false is returned.
            if (buildQueryParameters(uriBuilder, queryParameters)) {

                // CI headers
                LMCIHTTPHeaders ciHttpHeaders =
                    new LMCIHTTPHeaders(mDeviceManager, mApplicationManager);
                Map<String, String> allHeaders = ciHttpHeaders.getCIHttpHeaderFields();
                // Accept is set before the caller's headers are merged, so a caller header with
                // the same name replaces it.
                allHeaders.put("Accept", "application/json");

                if (null != headers) {
                    allHeaders.putAll(headers);
                }

                retval = formRequestWithURL(uriBuilder.build().toString(), allHeaders, payload, method);
            }
        }

        return retval;
    }

    /**
     * Caller parameters named gwauth_token or ts are overwritten. The signature covers every
     * parameter, including the token and timestamp, but not sig itself, because sig is added
     * afterwards. Returns false and leaves the builder untouched when signing fails.
     */
    private boolean buildQueryParameters(Uri.Builder uriBuilder,
        Map<String, String> optionalParams) {
        boolean retval = false;

        Map<String, String> queryParams = new HashMap<String, String>();

        // CPR query parameters
        if (!MapUtils.isEmpty(optionalParams)) {
            queryParams.putAll(optionalParams);
        }

        // Add the gwauth_token query param
        queryParams.put(GWAUTH_PARAM, getGwauthToken());

        // Add the timestamp query param.
        queryParams.put(TIME_STAMP_PARAM, String.valueOf(getTimestamp()));

        // Add the signature query param
        String signature = getSignature(queryParams);

        if (null != signature) {
            queryParams.put(SIGNATURE_PARAM, signature);

            // Apply all query parameters to the URI builder.
            Set<String> keySet = queryParams.keySet();

            // HashMap order is arbitrary. The URL order does not matter here because the signature
            // sorts keys on its own.
            for (String key : keySet) {
                uriBuilder.appendQueryParameter(key, queryParams.get(key));
            }

            retval = true;
        }

        return retval;
    }

    /**
     * Seconds since the epoch, truncated. For example, 1,700,000,000,999 ms gives 1700000000.
     */
    protected long getTimestamp() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    protected String getGwauthToken() {
        return mConfigManager.getClipPartnerToken();
    }

    protected String getLongKey() {
        return mConfigManager.getLongKey();
    }

    /**
     * Keys are sorted in natural, case-sensitive String order, and each pair is prefixed with '|'.
     * For example, {ts=5, a=1} signs "|a=1|ts=5". A null value is appended as the text "null".
     */
    protected String getSignature(Map<String, String> queryParams) {
        // Sort all query parameters
        Set<String> keys =
            new TreeSet<String>(queryParams.keySet());

        // Construct the pre-signing string
        StringBuilder preSigningStringBuilder = new StringBuilder();
        for (String key : keys) {
            preSigningStringBuilder.append('|').append(key).append('=').append(
                queryParams.get(key));
        }

        String preSigningString = preSigningStringBuilder.toString();
        String signature = null;
        try {
            // A bad key leaves the signature null, which makes buildQueryParameters refuse the
            // request.
            signature = LFStringUtils.hmacSHA1(preSigningString, getLongKey());
        } catch (InvalidKeyException e) {
            // Ignore
        }

        return signature;
    }

    protected String getHashedUserToken(LFUserAccountModel userAccount) {
        String hashedToken = null;

        String token = (userAccount != null) ? userAccount.getUserEmail()
            : null;

        if (token != null) {
            // Trim leading/trailing whitespace.
            token = token.trim();

            if (LFStringUtils.isValidEmail(token)) {
                // Lower case.
                token = token.toLowerCase();

                // Salt the token using the CPR long key
                try {
                    hashedToken = LFStringUtils.hmacSHA1(token, getLongKey());
                } catch (InvalidKeyException e) {
                    // Ignore
                }
            }
        }

        return hashedToken;
    }

    /**
     * A new formatter is made for each call because SimpleDateFormat is not thread-safe. The time
     * zone is set to UTC, so Z writes the offset +0000.
     */
    protected String getUTCDateTimeString(long timestampInMilliSeconds) {
        SimpleDateFormat formatter =
            new SimpleDateFormat(CPR_TIMESTAMP_PATTERN);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(new Date(timestampInMilliSeconds));
    }

    protected LMConfigurationManager getAppConfigurationManager() {
        return mConfigManager;
    }

    private String getCprHostUrl() {
        String retval =
            getAppConfigurationManager().getStringValueForKey(
                CONFIG_KEY_CPR_HOST_URL);

        // An empty configured value collapses to null, so formCPRRequest sees it as unset.
        if (TextUtils.isEmpty(retval)) {
            LFLog.assertFail("LFLoader",
                "CPR Host Url must be set!");
            retval = null;
        }

        return retval;
    }

    /**
     * Returns the product ID as part of the CPR call.
     *
     * @return the product ID.
     */
    protected int getPID() {
        // Integer.parseInt throws NumberFormatException when the configured PID is null or not
        // numeric.
        return Integer.parseInt(mConfigManager.getWebServicePid());
    }
}
