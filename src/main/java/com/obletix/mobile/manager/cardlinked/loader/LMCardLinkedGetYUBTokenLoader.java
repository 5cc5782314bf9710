package com.obletix.mobile.manager.cardlinked.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedYUBTokenInfo;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

/**
 * Fetches the yub message and signature for a user. Token info is returned only when both are
 * present and non-empty.
 */
public class LMCardLinkedGetYUBTokenLoader extends LMCardLinkedBaseLoader<LMCardLinkedYUBTokenInfo> {

    /**
     * Exception Responses for getting YUB Tokens
     */
    public enum LMCardLinkedGetYubTokenLoaderErrorType {
        /**
         * One type per failure stage, checked in this order: HTTP status, parsing, missing fields.
         */
        HTTP_FAILURE,
        UNABLE_PARSE_RESPONSE,
        MISSING_TOKENS,
        UNKNOWN
    }

    /**
     * Constructor
     *
     * @param configManager       Configuration Manager to use by this loader
     * @param deviceManager       Device Manager to use by this loader
     * @param applicationManager  Application Manager to use by this loader
     */
    public LMCardLinkedGetYUBTokenLoader(LMConfigurationManager configManager,
                                         LMDeviceManager deviceManager,
                                         LMApplicationManager applicationManager) {
        super(LMCardLinkedYUBTokenInfo.class,
              configManager,
              deviceManager,
              applicationManager);
    }

    /**
     * Expose CardLinked Get Yub Token functionality.
     *
     * @param userInfo The LMCardLinkedUserInfo associated with the UserId to operate on
     *
     * @return whether the request was successfully queued
     */
    public boolean formCardLinkedGetYUBTokenRequest(LMCardLinkedUserInfo userInfo) {
        // userInfo and its account must be non-null; both are dereferenced here without a check.
        // For example, user "42" gives "/users/42/yubtokens".
        String userId = userInfo.getUserAccount().getUserId();
        String location = String.format("/users/%s/yubtokens", userId);
        return formCardLinkedRequest(location, "GET", null, userInfo);
    }

    /**
     * Validates the parsed Yub token response.
     */
    @Override
    protected LMCardLinkedYUBTokenInfo postProcessData(Object data, LFError errorOut)
            throws Exception {
        // Each failed check sets errorOut and returns null, so the order decides which error type
        // is reported.
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();
        LMCardLinkedYUBTokenInfo yubTokenInfo;

        // check http status code
        if(!LFHttpUtils.isStatusCodeSuccessful(responseCode)) {
            // The error body is not read here. The message only carries the status, e.g. "HTTP
            // Status code = 500".
            String errorMsg = String.format("HTTP Status code = %d", responseCode);
            LMCardLinkedLoaderError error = new LMCardLinkedLoaderError(responseCode,
                    errorMsg,
                    LMCardLinkedGetYubTokenLoaderErrorType.HTTP_FAILURE);
            errorOut.setPayload(error);
            return null;
        }

        // check we got a valid data object back (parsing from json to java should give us a
        // LMCardLinkedYUBTokenInfo  object)
        if(data == null){
            LFLog.e("LFCardLinked", "CardLinked get Yub token loader failed: " +
                    "Response was not JSON or wrong format " + data);
            String errorMsg = "Response was not JSON";
            LMCardLinkedLoaderError error = new LMCardLinkedLoaderError(responseCode,
                    errorMsg,
                    LMCardLinkedGetYubTokenLoaderErrorType.UNABLE_PARSE_RESPONSE);
            errorOut.setPayload(error);
            return null;
        }

        // The parse target given to the base class is LMCardLinkedYUBTokenInfo, so non-null data
        // is expected to be that type.
        yubTokenInfo = (LMCardLinkedYUBTokenInfo) data; // Object --> LMCardLinkedYubTokenInfo
        // Both fields are required. If either is null or empty, the result is MISSING_TOKENS with
        // a null message.
        if(TextUtils.isEmpty(yubTokenInfo.yub_message) ||
                TextUtils.isEmpty(yubTokenInfo.yub_signature)){
            LMCardLinkedLoaderError error = new LMCardLinkedLoaderError(responseCode,
                                                                        null,
                             LMCardLinkedGetYubTokenLoaderErrorType.MISSING_TOKENS);
            errorOut.setPayload(error);
            return null;
        }

        return yubTokenInfo;
    }

}
