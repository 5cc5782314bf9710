/*
 * Registers a card for a card-linked user and returns the server's card record as an
 * LFCardLinkedCardModel. formCardLinkedAddUserCardRequest builds a six-key JSON body from the card
 * and user, and the base loader signs it and queues a POST to the user's cards path.
 * postProcessData then reads the status carried inside the JSON body, not the HTTP status. It
 * either builds the model or fills errorOut with an LMCardLinkedLoaderError whose type comes from
 * getErrorType.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedAddUserCardBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class LMCardLinkedAddUserCardLoader extends LMCardLinkedBaseLoader<LFCardLinkedCardModel> {

    public enum LMCardLinkedAddUserCardLoaderErrorType {
        EMPTY_YUB_TOKEN,
        RESOURCE_NOT_FOUND,
        UNABLE_PARSE_RESPONSE,
        SERVER_ERROR,
        UNKNOWN
    }

    public LMCardLinkedAddUserCardLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(LMCardLinkedAddUserCardBinding.class, configManager, deviceManager, applicationManager);
    }

    public boolean formCardLinkedAddUserCardRequest(LFCardLinkedCardModel card, LMCardLinkedUserInfo userInfo, boolean termsAccepted) {

        boolean success = false;

        // Declining the terms only logs an assertion failure here and does not return. The request
        // can still be formed with is_terms_accepted set to "0".
        if (!termsAccepted) {
            LFLog.assertFail("LFCardLinked", "Trying to add a card without accepting Terms Of Service");
        }

        // A null card or null user info logs an error and returns false without any request.
        if (card != null && userInfo != null) {
            String operationPath = String.format(CARD_LINKED_USER_CARDS_PATH, userInfo.getUserAccount().getUserId());
            success = formCardLinkedRequest(operationPath, "POST", getPayloadJSONString(card, userInfo, termsAccepted), userInfo);
        } else {
            LFLog.e("LFCardLinked", "Trying to add a card for invalid card/user. Card = " + card);
        }

        return success;
    }

    protected String getPayloadJSONString(LFCardLinkedCardModel card, LMCardLinkedUserInfo userInfo, boolean termsAccepted) {

        // The terms flag is sent as the string "1" or "0", not as a JSON boolean. userId appears
        // both here and in the X-UserId header set by the base loader.
        HashMap<String, Object> json = new HashMap<String, Object>(6);
        json.put("token_yub", card.getThirdPartyCardToken());
        json.put("last4", card.getLastFourNumber());
        json.put("brand", card.getBrand());
        json.put("brand_string", card.getBrandDesc());
        json.put("userId", userInfo.getUserAccount().getUserId());
        json.put("is_terms_accepted", termsAccepted ? "1" : "0");
        return LFJsonUtils.toJSON(json);
    }

    @Override
    protected LFCardLinkedCardModel postProcessData(Object jsonObject, LFError errorOut) throws Exception {

        LFCardLinkedCardModel cardModel = null;

        // The instanceof test also rejects null, so a missing or wrongly typed body ends in
        // UNABLE_PARSE_RESPONSE with a null result.
        if (jsonObject != null && jsonObject instanceof LMCardLinkedAddUserCardBinding) {
            LMCardLinkedAddUserCardBinding binding = (LMCardLinkedAddUserCardBinding) jsonObject;

            // Only a body status of 201 counts as success. Otherwise the message joins status and
            // text: status 404 with message "x" gives "404 - x" and RESOURCE_NOT_FOUND. The error
            // code argument is always 0 here.
            if (binding.status != HttpURLConnection.HTTP_CREATED) {
                LMCardLinkedAddUserCardLoaderErrorType errorType = getErrorType(binding.status);
                LMCardLinkedLoaderError loaderError = new LMCardLinkedLoaderError(0, binding.status + " - " + binding.message, errorType);
                errorOut.setPayload(loaderError);
            } else {
                // An empty cardId is only logged as an assertion failure; the model is still built
                // and returned with that empty id.
                if (TextUtils.isEmpty(binding.cardId)) {
                    LFLog.assertFail("LFCardLinked", "Add user card loader failed: Card id is null/empty");
                }
                cardModel = new LFCardLinkedCardModel();
                cardModel.setCardId(binding.cardId);
                cardModel.setBrand(binding.brand);
                cardModel.setBrandDesc(binding.brandString);
            }
        } else {
            LFLog.e("LFCardLinked", "Add user card loader failed: Response was not JSON or wrong format " + jsonObject);
            LMCardLinkedLoaderError loaderError = new LMCardLinkedLoaderError(0, "Response was not JSON", LMCardLinkedAddUserCardLoaderErrorType.UNABLE_PARSE_RESPONSE);
            errorOut.setPayload(loaderError);
        }

        return cardModel;
    }

    /**
     * Maps the body status: 115 gives EMPTY_YUB_TOKEN, 404 gives RESOURCE_NOT_FOUND, 500 gives
     * SERVER_ERROR, and any other value gives UNKNOWN.
     */
    protected LMCardLinkedAddUserCardLoaderErrorType getErrorType(int status) {

        LMCardLinkedAddUserCardLoaderErrorType errorType;

        switch (status) {
            case 115:
                errorType = LMCardLinkedAddUserCardLoaderErrorType.EMPTY_YUB_TOKEN;
                break;
            case 404:
                errorType = LMCardLinkedAddUserCardLoaderErrorType.RESOURCE_NOT_FOUND;
                break;
            case 500: // Internal server error
                errorType = LMCardLinkedAddUserCardLoaderErrorType.SERVER_ERROR;
                break;
            default:
                errorType = LMCardLinkedAddUserCardLoaderErrorType.UNKNOWN;
                break;
        }

        return errorType;
    }
}
