/*
 * Records that a user has accepted the card-linked terms of service. The form method checks the
 * user, account and user ID, then POSTs {"is_terms_accepted":"1"} to /users/<id>/tos.
 * postProcessData decides success from the HTTP status alone. On failure, getErrorFromResponse
 * turns the parsed body into an LMCardLinkedLoaderError whose error object comes from
 * getErrorType's msg_code mapping.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedUpdateUserAcceptedTOSBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;

public class LMCardLinkedUpdateUserAcceptedTOSLoader extends LMCardLinkedBaseLoader<Boolean>
{
    /**
     * Values placed as the error object on failure; PARSING_ERROR comes from getErrorFromResponse
     * and the code-based values from getErrorType.
     */
    public enum LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType
    {
        NO_USER_ID,
        INVALID_IS_TERMS_ACCEPTED_VALUE,
        TERMS_ALREADY_ACCEPTED,
        PARSING_ERROR,
        INVALID_SIGNATURE,
        UNKNOWN
    }

    public LMCardLinkedUpdateUserAcceptedTOSLoader(LMConfigurationManager configManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        super(LMCardLinkedUpdateUserAcceptedTOSBinding.class, configManager, deviceManager,
                applicationManager);
    }

    /**
     * Expose function to update the TOS acceptance for a certain user.
     *
     * @param userInfo LMCardLinkedUserInfo of the user whose acceptance is being updated
     * @return whether the request was successfully queued
     */
    public boolean formCardLinkedUpdateUserAcceptedTOSRequest(LMCardLinkedUserInfo userInfo)
    {
        boolean isFormed = false;

        // Each link is checked because the user ID goes into the path; any null logs an assertion
        // and returns false.
        if (userInfo != null && userInfo.getUserAccount() != null
                && userInfo.getUserAccount().getUserId() != null)
        {
            String operationPath = String.format("/users/%s/tos", userInfo
                    .getUserAccount().getUserId());
            isFormed = formCardLinkedRequest(operationPath, "POST", getPayloadJSONString(), userInfo);
        }
        else
        {
            LFLog.assertFail("LFCardLinked", "Trying to update TOS acceptance for invalid user");
        }

        return isFormed;
    }

    /**
     * The value is the string "1", not a boolean or number, and no other keys are sent.
     */
    protected String getPayloadJSONString()
    {
        // JSON for updating the user's TOS acceptance

        HashMap<String, Object> jsonObject = new HashMap<String, Object>(1);

        jsonObject.put("is_terms_accepted", "1");

        return LFJsonUtils.toJSON(jsonObject);
    }

    @Override
    protected Boolean postProcessData(Object data, LFError errorOut) throws Exception
    {
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();
        Boolean result;

        if (!LFHttpUtils.isStatusCodeSuccessful(responseCode))
        {
            // Unlike the delete loader, failure returns false rather than null, so a non-null
            // result does not mean success.
            result = false;

            // When errorOut is null the error details are dropped, and only the false result
            // reports the failure.
            if (errorOut != null)
            {
                errorOut.setPayload(getErrorFromResponse(data));
            }
        }
        else
        {
            result = true;
        }

        return result;
    }

    protected LMCardLinkedLoaderError getErrorFromResponse(Object data)
    {
        // An empty message, not null, is kept when the body could not be read as the binding.
        String message = "";
        LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType errorType =
                LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.UNKNOWN;

        // Null data also fails the instanceof test and ends up as PARSING_ERROR.
        if ((data != null) && (data instanceof LMCardLinkedUpdateUserAcceptedTOSBinding))
        {
            LMCardLinkedUpdateUserAcceptedTOSBinding binding =
                    (LMCardLinkedUpdateUserAcceptedTOSBinding) data;
            errorType = getErrorType(binding.msg_code);
            // The text comes from the binding's msg field and replaces the empty default.
            message = binding.msg;
        }
        else
        {
            errorType = LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.PARSING_ERROR;
        }

        // The status is read from the response again, so the error carries the same code that
        // postProcessData tested.
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();

        return new LMCardLinkedLoaderError(responseCode, message,
                errorType);
    }

    protected LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType getErrorType(int messageCode)
    {
        LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType errorType;

        // E.g. msg_code 149 gives TERMS_ALREADY_ACCEPTED and 422 gives NO_USER_ID; anything else,
        // including 0, is UNKNOWN.
        switch (messageCode)
        {
            case 148:
                errorType = LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType
                        .INVALID_IS_TERMS_ACCEPTED_VALUE;
                break;
            case 149:
                errorType =
                        LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.TERMS_ALREADY_ACCEPTED;
                break;
            case 422:
                errorType = LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.NO_USER_ID;
                break;
            default:
                errorType = LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.UNKNOWN;
                break;
        }

        return errorType;
    }
}
