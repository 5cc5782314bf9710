/*
 * Enrols a card-linked user in one offer and turns the server's reply into a Boolean or a typed
 * error. formCardLinkedActivateOfferRequest builds the user-specific path and a one-key JSON body,
 * then hands both to the base loader's formCardLinkedRequest, which signs and queues the POST.
 * postProcessData later reads the parsed LMCardLinkedActivateOfferResultBinding. Failures go into
 * errorOut with an ErrorType that getErrorType picks from the body's msg_code, and the result is
 * then null rather than false.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedActivateOfferResultBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;

public class LMCardLinkedActivateOfferLoader extends LMCardLinkedBaseLoader<Boolean> {

    /**
     * Each constant except UNKNOWN matches one numeric msg_code in getErrorType. UNKNOWN also
     * covers unmapped codes and a successful status that has no body.
     */
    public enum ErrorType {
        SERVER_ERROR,
        OFFER_ON_CARD,
        CARD_NOT_ELIGIBLE,
        CARD_REGISTERED_WITH_DIFFERENT_USER,
        OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM,
        EMPTY_OFFER_ID,
        USER_HAS_NO_CARD,
        INVALID_OFFER_ID,
        OFFER_EXPIRED,
        PUBLISHER_CAMPAIGN_MISMATCH,
        OFFER_NOT_LIVE,
        UNKNOWN
    }

    public LMCardLinkedActivateOfferLoader(LMConfigurationManager configManager,
                                           LMDeviceManager deviceManager,
                                           LMApplicationManager applicationManager) {
        super(LMCardLinkedActivateOfferResultBinding.class, configManager, deviceManager, applicationManager);
    }

    public boolean formCardLinkedActivateOfferRequest(String offerId, LMCardLinkedUserInfo userInfo) {

        boolean success = false;

        // An empty offer id or missing user info returns false without building any request.
        // Otherwise a user id of "u1", for example, gives the path "/users/u1/apps". The result is
        // still false if the base loader finds no base URL, cannot form the URL or fails to sign
        // the payload.
        if (!TextUtils.isEmpty(offerId) && userInfo != null) {
            String operationPath =
                    String.format(CARD_LINKED_ACTIVATE_OFFER_PATH, userInfo.getUserAccount().getUserId());

            success = formCardLinkedRequest(operationPath, "POST", getPayloadJSONString(offerId), userInfo);
        }

        return success;
    }

    protected String getPayloadJSONString(String offerId) {

        // The offer id is sent under the key "app_id". The exact string returned here is both the
        // request body and the input to the base loader's HMAC-SHA1 signature.
        HashMap<String, Object> json = new HashMap<String, Object>(1);
        json.put("app_id", offerId);

        return LFJsonUtils.toJSON(json);
    }

    @Override
    protected Boolean postProcessData(Object jsonObject, LFError errorOut) throws Exception {

        Boolean offerActivated = null;

        LFHttpUrlResponse response = getResponse();
        int statusCode = response.getResponseCode();

        LMCardLinkedActivateOfferResultBinding binding =
                (LMCardLinkedActivateOfferResultBinding) jsonObject;

        // The checks run in this order. A non-successful HTTP status takes its error from the
        // body's msg_code, and getError gives a null payload when there is no body. A successful
        // status with no body gives UNKNOWN. A body without enrollment_id counts as a failure even
        // on success, so only a non-empty enrollment_id yields true.
        if (!LFHttpUtils.isStatusCodeSuccessful(statusCode)) {
            errorOut.setPayload(getError(binding));
        } else if (jsonObject == null) {
            errorOut.setPayload(new LMCardLinkedLoaderError(0, null, ErrorType.UNKNOWN));
        } else if (TextUtils.isEmpty(binding.enrollment_id)) {
            errorOut.setPayload(getError(binding));
        } else {
            offerActivated = true;
        }

        return offerActivated;
    }

    protected LMCardLinkedLoaderError getError(LMCardLinkedActivateOfferResultBinding binding) {

        LMCardLinkedLoaderError cardLinkedLoaderError = null;

        if (binding != null) {
            ErrorType errorType = getErrorType(binding.msg_code);
            cardLinkedLoaderError = new LMCardLinkedLoaderError(0, binding.msg, errorType);
        }

        return cardLinkedLoaderError;
    }

    /**
     * Codes 101 to 112 map one to one, except that 105 has no case. For example msg_code 106 gives
     * OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM, while 105 or any other value falls to UNKNOWN.
     */
    protected ErrorType getErrorType(int responseCode) {

        ErrorType errorType;

        switch (responseCode) {
            case 101:
                errorType = ErrorType.SERVER_ERROR;
                break;
            case 102:
                errorType = ErrorType.OFFER_ON_CARD;
                break;
            case 103:
                errorType = ErrorType.CARD_NOT_ELIGIBLE;
                break;
            case 104:
                errorType = ErrorType.CARD_REGISTERED_WITH_DIFFERENT_USER;
                break;
            case 106:
                errorType = ErrorType.OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM;
                break;
            case 107:
                errorType = ErrorType.EMPTY_OFFER_ID;
                break;
            case 108:
                errorType =  ErrorType.USER_HAS_NO_CARD;
                break;
            case 109:
                errorType = ErrorType.INVALID_OFFER_ID;
                break;
            case 110:
                errorType = ErrorType.OFFER_EXPIRED;
                break;
            case 111:
                errorType = ErrorType.PUBLISHER_CAMPAIGN_MISMATCH;
                break;
            case 112:
                errorType = ErrorType.OFFER_NOT_LIVE;
                break;
            default:
                errorType = ErrorType.UNKNOWN;
                break;
        }

        return errorType;
    }
}
