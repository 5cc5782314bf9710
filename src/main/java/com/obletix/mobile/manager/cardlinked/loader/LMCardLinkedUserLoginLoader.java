package com.obletix.mobile.manager.cardlinked.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlRequest;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedUserLoginInfoBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs in an existing Card Linked user using user credentials. Username must be an email address.
 */
public class LMCardLinkedUserLoginLoader extends LMCardLinkedBaseLoader {

    /** Login status */
    public static enum LoginErrorStatus {
        /**
         * LOGIN_FAILED is the fallback for any unrecognised msg_code or for a body that did not
         * parse into the login binding.
         */
        INCORRECT_PASSWORD,
        USER_NOT_FOUND,
        LOGIN_FAILED
    }

    /**
     * Container class for the success result which holds the Card Linked user info.
     */
    public static class LMCardLinkedUserLoginLoaderResult {
        /**
         * Set only when both the HTTP status and msg_code report success; on failure the whole
         * result is null.
         */
        public LMCardLinkedUserInfo userInfo;
    }

    /** HTTP response status OK Card Linked */
    public static final String RESPONSE_STATUS_SUCCESS = "OK";

    /** HTTP response status FAIL Card Linked */
    public static final String RESPONSE_STATUS_FAILURE = "FAIL";

    /** Card Linked incorrect password msg code */
    protected static final int CARD_LINKED_USER_LOGIN_LOADER_MSG_CODE_INCORRECT_PASSWORD = 156;

    /** Card Linked user not found msg code */
    protected static final int CARD_LINKED_USER_LOGIN_LOADER_MSG_CODE_USER_NOT_FOUND = 157;

    /** Card Linked Login page successful msg code */
    protected static final int CARD_LINKED_USER_LOGIN_LOADER_MSG_CODE_SUCCESS = 155;

    /** Card Linked user password argument. */
    protected static final String CARD_LINKED_USER_LOGIN_PASSWORD_PARAM = "passwd";

    /** Card Linked user email argument. */
    protected static final String CARD_LINKED_USER_LOGIN_EMAIL_PARAM = "email";

    /** Card Linked user PID argument. */
    protected static final String CARD_LINKED_USER_LOGIN_PID_PARAM = "pid";

    /** Card Linked user NID argument. */
    protected static final String CARD_LINKED_USER_LOGIN_NID_PARAM = "nid";

    /** Email used for the login, set on the result binding */
    String mEmail;

    /**
     * Create the Card Linked user login loader.
     *
     * @param configManager Configuration manager
     * @param deviceManager Device manager
     * @param applicationManager Application manager
     */
    public LMCardLinkedUserLoginLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(LMCardLinkedUserLoginInfoBinding.class, configManager, deviceManager, applicationManager);
    }

    /**
     * Both email and password must be non-empty; otherwise this returns false, forms no request
     * and leaves mEmail unchanged. The email is kept in mEmail, so forming again on the same
     * loader replaces it.
     */
    public boolean formCardLinkedUserLoginRequest(String email, String password) {
        boolean retVal = false;

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            /** Store the email so it can be set on the result */
            mEmail = email;

            final String REQUEST_OPERATION = "/login/userlogin";
            final String REQUEST_TYPE = "POST";
            String payload = getPayloadJSONString(email, password);
            // No owner is passed; the user info is what this login produces.
            retVal = formCardLinkedRequest(REQUEST_OPERATION, REQUEST_TYPE, payload, null);
        }

        return retVal;
    }

    /**
     * Return the payload JSON string.
     *
     * @param email    The user's email adress
     * @param password The user's password
     */
    protected String getPayloadJSONString(String email, String password) {
        String pid = getPid();
        String nid = getNid();
        // The capacity of 4 matches the four keys put below.
        Map<String, Object> loginParams = new HashMap<String, Object>(4);

        loginParams.put(CARD_LINKED_USER_LOGIN_EMAIL_PARAM, email);
        loginParams.put(CARD_LINKED_USER_LOGIN_PASSWORD_PARAM, password);
        loginParams.put(CARD_LINKED_USER_LOGIN_PID_PARAM, pid);
        loginParams.put(CARD_LINKED_USER_LOGIN_NID_PARAM, nid);

        return LFJsonUtils.toJSON(loginParams);
    }

    /**
     * Verify that the LMCardLinkedUserLoginLoader was successful. If not make an error model with
     * the correct error status. If it was successful, convert the response to the Card Linked
     * user info.
     *
     * @param data     The unprocessed object
     * @param errorOut This is an output parameter. It provides a mechanism to notify
     *                 the result handler of an error. If it is left as null, the
     *                 result was successful.
     * @return A Card Linked Login result container holding the user info
     */
    @Override
    protected LMCardLinkedUserLoginLoaderResult postProcessData(Object data, LFError errorOut)
            throws Exception {
        LMCardLinkedUserLoginLoaderResult ret = null;
        LoginErrorStatus status;

        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();

        // Success needs both a 2xx status and msg_code 155. Either one failing sets an error
        // payload and returns null.
        if (!LFHttpUtils.isStatusCodeSuccessful(responseCode)) {
            // A parsed error body supplies the server message and the msg_code that picks the
            // status.
            if (data instanceof LMCardLinkedUserLoginInfoBinding) {
                LMCardLinkedUserLoginInfoBinding info = (LMCardLinkedUserLoginInfoBinding) data;
                status = getLoginStatus(info.msg_code);
                LMCardLinkedLoaderError cardLinkedError = new LMCardLinkedLoaderError(responseCode, info.message, status);
                errorOut.setPayload(cardLinkedError);
            } else {
                // The body did not parse into the binding (null data, for example), so a fixed
                // message and LOGIN_FAILED are used.
                status = LoginErrorStatus.LOGIN_FAILED;
                LMCardLinkedLoaderError cardLinkedError = new LMCardLinkedLoaderError(responseCode, "Establish session failed", status);
                errorOut.setPayload(cardLinkedError);
            }
        } else {
            if (data instanceof LMCardLinkedUserLoginInfoBinding) {
                LMCardLinkedUserLoginInfoBinding info = (LMCardLinkedUserLoginInfoBinding) data;
                /** Store the email address away */
                info.email = mEmail;
                /** Check the returned msg code */
                if (info.msg_code != CARD_LINKED_USER_LOGIN_LOADER_MSG_CODE_SUCCESS) {
                    // A 2xx status with a msg_code other than 155 is still a failure, with the
                    // status mapped from msg_code.
                    LFLog.e("LFCardLinked", "LMCLOEUserLoginLoader HTTP Status was success but msg_code was not! msg_code:" + info.msg_code);
                    status = getLoginStatus(info.msg_code);
                    LMCardLinkedLoaderError cardLinkedError = new LMCardLinkedLoaderError(responseCode, info.message, status);
                    errorOut.setPayload(cardLinkedError);
                } else {
                    /** The msg_code says we are good */
                    LMCardLinkedUserInfo cloeInfo = info.convertToCardLinkedUserInfo();

                    // The email stored from the request replaces whatever the response held before
                    // conversion.
                    ret = new LMCardLinkedUserLoginLoaderResult();
                    ret.userInfo = cloeInfo;
                }
            } else {
                status = LoginErrorStatus.LOGIN_FAILED;
                LMCardLinkedLoaderError cardLinkedError = new LMCardLinkedLoaderError(responseCode, "Establish session failed", status);
                errorOut.setPayload(cardLinkedError);
            }
        }

        return ret;
    }

    /**
     * Return based on the response code what the status message should be.
     *
     * @param code The response code to use
     * @return The loader login status for the message code
     */
    protected LoginErrorStatus getLoginStatus(int code) {
        // 156 maps to INCORRECT_PASSWORD and 157 to USER_NOT_FOUND. Everything else, including the
        // success code 155, stays LOGIN_FAILED; postProcessData calls this only on failure paths.
        LoginErrorStatus status = LoginErrorStatus.LOGIN_FAILED;

        switch (code) {
            case CARD_LINKED_USER_LOGIN_LOADER_MSG_CODE_INCORRECT_PASSWORD:
                status = LoginErrorStatus.INCORRECT_PASSWORD;
                break;

            case CARD_LINKED_USER_LOGIN_LOADER_MSG_CODE_USER_NOT_FOUND:
                status = LoginErrorStatus.USER_NOT_FOUND;
                break;
        }

        return status;
    }

    /**
     * Provides a custom description of the loader, used for debugging.
     *
     * @return A description of the loader for debug purposes only
     */
    @Override
    public String toString() {
        // Only the class name and the URL are appended. The payload, which holds the password,
        // never is.
        StringBuilder ret = new StringBuilder(getClass().getName());

        LFHttpUrlRequest req = getRequest();
        if (req == null) {
            ret.append(" Request not formed.");
        } else {
            ret.append(", URL ");

            URL url = req.getUrl();
            if (url != null) {
                ret.append(url);
            } else {
                ret.append(" is null!");
            }
        }

        return ret.toString();
    }
}
