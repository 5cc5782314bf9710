/*
 * Builds and reads a card-removal call for the card-linked service: the form method turns a card
 * and a user into a DELETE on a user-and-card path, and the two overrides then read the reply. A
 * successful status skips body parsing and yields true. Any other status parses the body into
 * LMCardLinkedDeleteUserCardBinding, and getErrorType maps its msg_code to an ErrorType, which
 * goes back in an LMCardLinkedLoaderError payload.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedDeleteUserCardBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.io.InputStream;

public class LMCardLinkedDeleteUserCardLoader extends LMCardLinkedBaseLoader<Boolean>
{
    /**
     * Classifies a failed delete by the server's msg_code; UNKNOWN covers bodies that could not be
     * read and any code getErrorType does not list.
     */
    public enum ErrorType
    {
        RESOURCE_NOT_FOUND,
        MISSING_CREDIT_CARD_TOKENID_AND_NUMBER,
        INVALID_TOKEN,
        INVALID_PUBLISHER_ID,
        YUB_MESSAGE_SIGNATURE_MISMATCH,
        UNKNOWN,
    }

    public LMCardLinkedDeleteUserCardLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager,
                                            LMApplicationManager applicationManager)
    {
        // The binding class tells the base loader which type to parse an error body into; success
        // replies are never parsed into it.
        super(LMCardLinkedDeleteUserCardBinding.class, configManager, deviceManager, applicationManager);
    }

    /**
     * Request to delete the given card from the given user's profile.
     *
     * @param card Card To Delete
     * @param userInfo Target user's profile
     * @return true if the request was formed successfully, false otherwise
     */
    public boolean formCardLinkedDeleteUserCardRequest(LFCardLinkedCardModel card,
                                                       LMCardLinkedUserInfo userInfo)
    {
        // Stays false on every rejected input, so callers see false both for bad arguments and for
        // a failed formCardLinkedRequest.
        boolean isFormed = false;

        if (card == null)
        {
            LFLog.assertFail("LFCardLinked", "Trying to delete a null card");
        }
        else if ( userInfo == null )
        {
            LFLog.assertFail("LFCardLinked", "Trying to delete a card for a null user");
        }
        else if ( TextUtils.isEmpty(card.getCardId()) )
        {
            // Null or zero-length IDs stop here; the trim below runs only after this check.
            LFLog.assertFail("LFCardLinked", "Trying to delete a card with an invalid card ID " + card);
        }
        else
        {
            // Only the card ID is trimmed; the user ID goes into the path as stored, e.g. card "
            // 42 " and user u1 give /users/u1/cards/42.
            String cardId = card.getCardId().trim();
            String userId = userInfo.getUserAccount().getUserId();
            String operationPath = String.format("/users/%s/cards/%s", userId, cardId);

            // No body is sent; the user info is passed to the base loader along with the DELETE.
            isFormed = formCardLinkedRequest(operationPath, "DELETE", null, userInfo);
        }

        return isFormed;
    }

    @Override
    protected Object readFromServer(InputStream iStream) throws Exception
    {
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();

        // Only failures carry a body worth parsing; delegating lets the base loader decode it into
        // the binding class given to the constructor.
        if ( !LFHttpUtils.isStatusCodeSuccessful(responseCode) )
        {
            // Read error response as JSON
            return super.readFromServer(iStream);
        }

        // Empty body - we'll return a non-null just so the loader flow can continue
        return Boolean.valueOf(true);
    }

    @Override
    protected Boolean postProcessData(Object data, LFError errorOut) throws Exception
    {
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();

        if ( !LFHttpUtils.isStatusCodeSuccessful(responseCode) )
        {
            // The instanceof test is also false for null, so a missing or mismatched parse result
            // falls to the UNKNOWN branch.
            if ( (data != null) && (data instanceof LMCardLinkedDeleteUserCardBinding) )
            {
                LMCardLinkedDeleteUserCardBinding binding = (LMCardLinkedDeleteUserCardBinding) data;

                ErrorType errorType = getErrorType(binding.msg_code);

                // The payload keeps the HTTP status, the server's message text and the mapped
                // ErrorType as the error object.
                LMCardLinkedLoaderError loaderError = new LMCardLinkedLoaderError(responseCode,
                                                                                    binding.message,
                                                                                    errorType);
                errorOut.setPayload(loaderError);
            }
            else
            {
                LFLog.e("LFCardLinked", "CardLinked delete user card loader failed: " +
                        "Response was not JSON or wrong format " + data);
                LMCardLinkedLoaderError loaderError = new LMCardLinkedLoaderError(
                                                            responseCode,
                                                            "Response was not JSON",
                                                            ErrorType.UNKNOWN);
                errorOut.setPayload(loaderError);
            }

            // Null signals failure to the caller; the details are only in errorOut's payload.
            return null;
        }

        // Success is decided by the status code alone; data is not inspected here.
        return true;
    }

    /**
     * Get the error type enum needed to parse the exceptions
     *
     * @param messageCode Message code to parse.
     * @return Error type needed to process the message
     */
    protected ErrorType getErrorType(int messageCode)
    {
        ErrorType errorType;

        // These are server msg_code values, not HTTP statuses, though 404 is listed too; e.g. 130
        // gives INVALID_PUBLISHER_ID and 200 falls to UNKNOWN.
        switch (messageCode)
        {
            case 128:
                errorType = ErrorType.INVALID_TOKEN;
                break;
            case 130:
                errorType = ErrorType.INVALID_PUBLISHER_ID;
                break;
            case 131:
                errorType = ErrorType.YUB_MESSAGE_SIGNATURE_MISMATCH;
                break;
            case 127:
                errorType = ErrorType.MISSING_CREDIT_CARD_TOKENID_AND_NUMBER;
                break;
            case 404:
                errorType = ErrorType.RESOURCE_NOT_FOUND;
                break;
            default:
                errorType = ErrorType.UNKNOWN;
                break;
        }

        return errorType;
    }
}
