package com.obletix.mobile.manager.cardlinked.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlRequest;
import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIHTTPHeaders;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.util.Map;

/**
 * Base loader for CardLinked API to support CardLinked signature HMAC.
 */
public class LMCardLinkedBaseLoader<T> extends LFJSONLoader<T> {

    /**
     * Set once in the constructor. The device and application managers feed the CI headers on
     * every request.
     */
    protected final LMConfigurationManager       mConfigManager;
    protected LMDeviceManager                    mDeviceManager;
    protected LMApplicationManager               mApplicationManager;

    public static final String HEADER_X_Timestamp          = "X-Timestamp";
    public static final String HEADER_X_UserId             = "X-UserId";
    public static final String HEADER_X_HUB_SIGNATURE      = "X-Hub-Signature";

    /**
     * The URI specific path of getting all CardLinked offers
     */
    public static final String CARD_LINKED_ALL_OFFERS_PATH = "/apps";

    /**
     * The URI specific path of getting all the CardLinked offers the user has enrolled in
     */
    public static final String CARD_LINKED_ACTIVE_OFFERS_PATH = "/users/%s/apps";

    /**
     * The URI specific path of getting all the CardLinked offers that is available for the user
     */
    public static final String CARD_LINKED_USER_AVAILABLE_OFFERS_PATH  = "/users/%s/avlbapps";

    /**
     * The URI specific path of getting all the CardLinked offers published for the user
     */
    public static final String CARD_LINKED_USER_PUBLISHED_OFFERS_PATH  = "/users/%s/allapps";

    /**
     * The URI specific path of enrolling the user into offers
     */
    public static final String CARD_LINKED_ACTIVATE_OFFER_PATH = "/users/%s/apps";

    /**
     * The URI specific path of getting user credit card registered
     */
    public static final String CARD_LINKED_USER_CARDS_PATH = "/users/%s/cards";

    /**
     * The URI specific path of getting credit token for the user
     */
    public static final String CARD_LINKED_CARD_SPRING_TOKEN_PATH = "/users/%s/tokens";

    /**
     * The URI specific path of getting YUB token
     */
    public static final String CARD_LINKED_YUB_TOKEN_PATH = "/users/%s/yubtokens";

    /**
     * The URI specific path of creating a user
     */
    public static final String CARD_LINKED_CREATE_USER_PATH = "/users";

    /**
     * The URI specific path to delete a card.
     */
    public static final String CARD_LINKED_DELETE_USER_CARD_PATH = "/users/%s/cards/%s";

    /**
     * The URI specific path of tracking user's offer enrollment history
     */
    public static final String CARD_LINKED_OFFER_HISTORY_PATH = "/users/%s/transactions";

    /**
     * The URI specific path of posting internal events
     */
    public static final String CARD_LINKED_POST_INTERNAL_EVENT_PATH = "/eventlog";

    /**
     * The URI specific path to update whether the user has accepted Terms of Service.
     */
    public static final String CARD_LINKED_UPDATE_USER_ACCEPTED_TOS_PATH = "/users/%s/tos";

    /**
     * The URI specific path to update user account info.
     */
    public static final String CARD_LINKED_UPDATE_USER_PATH = "/users/%s";

    /*
     * CardLinked Login and Signup APIs
     */

    /**
     * Card linked signup API path.
     */
    public static final String CARD_LINKED_SIGN_UP_PATH = "/login/signup/";

    /**
     * Card linked sign-in verification API path.
     */
    public static final String CARD_LINKED_SIGN_IN_PATH = "/login/signin";

    /**
     * Card linked user account sign-in API path.
     */
    public static final String CARD_LINKED_USER_LOG_IN_PATH = "/login/userlogin";

    /**
     * Card linked forgot password API path.
     */
    public static final String CARD_LINKED_FORGOT_PASSWORD_PATH = "/login/password/";

    /**
     * CardLinked API query parameter key to indicate the platform the request is initiated from
     */
    public static final String QUERY_PARAM_KEY_CHANNEL = "channel";

    /**
     * CardLinked API query parameter value of mobile
     */
    public static final String QUERY_PARAM_VALUE_MOBILE = "mobile_app_android";

    /**
     * Card Linked API query parameter to indicate the timestamp the request was made
     */
    public static final String QUERY_PARAM_KEY_TIMESTAMP = "t";

    /**
     * clazz is the binding type the JSON body is parsed into; subclasses cast the parsed object
     * back to it in postProcessData. All three managers are checked before assignment, so a
     * missing one fails at construction rather than on the first request.
     */
    protected LMCardLinkedBaseLoader(Class clazz, LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {

        super(clazz);

        Validate.notNull(configManager, "<configManager> cannot be null!");
        Validate.notNull(deviceManager, "<deviceManager> cannot be null!");
        Validate.notNull(applicationManager, "<applicationManager> cannot be null!");
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mConfigManager = configManager;
    }

    /**
     * Builds one signed request and passes it to formRequestWithURLRequest. Returns false when the
     * path is empty, the base URL is missing, the URL is malformed or signing fails.
     */
    protected boolean formCardLinkedRequest(String operationPath, String methodName, String payloadJSONString, LMCardLinkedUserInfo userInfo) {

        boolean success = false;

        Uri cardLinkedUri = getCardLinkedOperationUri(operationPath);

        if (cardLinkedUri != null) {

            Uri.Builder builder = cardLinkedUri.buildUpon();
            // Query parameters must be appended before buildURL, since the URL is created from the
            // finished builder.
            buildQueryParameters(builder, userInfo);

            URL urlRequest = buildURL(builder);
            if (urlRequest != null) {

                LFHttpUrlRequest request =  new LFHttpUrlRequest(urlRequest);
                request.setRequestMethod(methodName);
                request.setPayload(payloadJSONString);
                // The signature covers exactly payloadJSONString, so the string set as the payload
                // and the one signed must be the same value.
                if (buildHeaders(request, userInfo, payloadJSONString)) {

                    success = formRequestWithURLRequest(request);
                }
            }
        }

        return success;
    }

    protected LMConfigurationManager getConfigurationManager() {

        return mConfigManager;
    }

    protected Uri getCardLinkedOperationUri(String operationPath) {

        Uri uri = null;

        if (!TextUtils.isEmpty(operationPath)) {

            // If this configuration key has no value, no URI is built and no request is formed.
            String baseUrl = getConfigurationManager().getStringValueForKey("servers.card.linked.base.url");

            if (baseUrl != null) {

                // Plain concatenation. Every path constant begins with a slash, so a trailing
                // slash on the base URL would double it. Example: user id 42 and "/users/%s/apps"
                // give base + "/users/42/apps".
                uri = Uri.parse(baseUrl + operationPath);
            }
        }

        return uri;
    }

    /**
     * channel=mobile_app_android is always added; t=<timestamp> only when userInfo is present.
     */
    private void buildQueryParameters(Uri.Builder uriBuilder, LMCardLinkedUserInfo userInfo) {

        uriBuilder.appendQueryParameter(QUERY_PARAM_KEY_CHANNEL, QUERY_PARAM_VALUE_MOBILE);

        if (userInfo != null) {

            // getTimestamp is read again for the X-Timestamp header, so the query value and the
            // header value both come from it.
            uriBuilder.appendQueryParameter(QUERY_PARAM_KEY_TIMESTAMP, userInfo.getTimestamp());
        }
    }

    protected URL buildURL(Uri.Builder uriBuilder) {

        URL urlRequest = null;
        String urlRequestString = uriBuilder.build().toString();

        try {

            urlRequest = new URL(urlRequestString);

        } catch (MalformedURLException e) {

            // A malformed URL is reported and yields null, which makes formCardLinkedRequest
            // return false.
            LFLog.assertFail("LFLoader", "CardLinked base loader failed: Cannot create URL for urlString: " + urlRequestString, e);
        }

        return urlRequest;
    }

    private boolean buildHeaders(LFHttpUrlRequest request, LMCardLinkedUserInfo userInfo, String payloadJSONString) {

        // The CI header set is applied first; the signature, timestamp, user, Accept and
        // Content-Type headers are set after it.
        LMCIHTTPHeaders ciHttpHeaders = new LMCIHTTPHeaders(mDeviceManager, mApplicationManager);
        Map<String, String> ciHttpHeaderFields = ciHttpHeaders.getCIHttpHeaderFields();
        request.setAllHeaders(ciHttpHeaderFields);

        // Without userInfo the request goes out unsigned, with only the CI, Accept and
        // Content-Type headers.
        if (userInfo != null) {

            String signatureHeader = null;
            String timestamp = null;
            try {

                // HMAC-SHA1 of the JSON payload keyed by the session key, sent as "sha1=<digest>"
                // in X-Hub-Signature. An invalid key aborts the request.
                signatureHeader = LFStringUtils.hmacSHA1(payloadJSONString != null ? payloadJSONString : "", userInfo.getSessionKey());
            } catch (InvalidKeyException e) {

                LFLog.assertFail("LFLoader", "CardLinked base loader failed: HMAC SHA1 failed with invalid key", e);
                return false;
            }

            String headerValue = "sha1=" + signatureHeader;

            // Set HUB signature header
            request.setHeader(HEADER_X_HUB_SIGNATURE, headerValue);

            // Set timestamp header
            timestamp = userInfo.getTimestamp();
            request.setHeader(HEADER_X_Timestamp, timestamp);

            // Set user header
            request.setHeader(HEADER_X_UserId, userInfo.getUserAccount().getUserId());
        }

        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json");

        return true;
    }

    protected String getPid() {

        return getConfigurationManager().getWebServicePid();
    }

    protected String getNid() {

        return getConfigurationManager().getWebServiceNid();
    }
}
