/*
 * Creates a card-linked user record on the server from the app's user account, contact details and
 * notification preference. formCardLinkedCreateUserRequest stores the preference in
 * mNotificationType and builds the JSON body, which reads that field. It then posts the body
 * through the base loader to the fixed "/users" path. postProcessData checks the status inside the
 * parsed body and returns true, or puts a typed error in errorOut and returns null.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedNotificationType;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedCreateUserBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class LMCardLinkedCreateUserLoader extends LMCardLinkedBaseLoader<Boolean> {

    /**
     * Set only by formCardLinkedCreateUserRequest and read while the payload is built, so it holds
     * the preference of the latest request this loader formed.
     */
    private LMCardLinkedNotificationType mNotificationType;

    public enum ErrorType {
        UNABLE_PARSE_RESPONSE,
        USER_ID_EMPTY,
        SERVER_ERROR,
        INVALID_PHONE_NUMBER,
        UNKNOWN
    }

    public LMCardLinkedCreateUserLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(LMCardLinkedCreateUserBinding.class, configManager, deviceManager, applicationManager);
    }

    public boolean formCardLinkedCreateUserRequest(LMCardLinkedUserInfo userInfo, String userEmail, String userCellPhone, LMCardLinkedNotificationType userNotificationType) {

        boolean success;

        // Null user info logs an assertion failure and returns false. Otherwise mNotificationType
        // must be assigned before getPayloadJSONString runs, because that method reads it to fill
        // notif_pref.
        if (userInfo == null) {
            LFLog.assertFail("LFCardLinked", "Trying to create a card linked user without a valid User Info");
            success = false;
        } else {
            mNotificationType = userNotificationType;
            success = formCardLinkedRequest(CARD_LINKED_CREATE_USER_PATH, "POST", getPayloadJSONString(userInfo, userEmail, userCellPhone), userInfo);
        }

        return success;
    }

    protected String getCardLinkedNotificationPreferenceString() {
        String notificationPreference;
        // A null mNotificationType makes this switch throw NullPointerException. UNKNOWN maps to
        // "None", and BOTH is sent as "BOTH" in capitals, unlike "Email".
        switch (mNotificationType) {
            case UNKNOWN:
                notificationPreference = "None";
                break;
            case EMAIL:
                notificationPreference = "Email";
                break;
            case SMS:
                notificationPreference = "SMS";
                break;
            case BOTH:
                notificationPreference = "BOTH";
                break;
            default:
                LFLog.assertFail("LFCardLinked", "Unhandled enum: " + mNotificationType);
                notificationPreference = "None";
                break;
        }
        return notificationPreference;
    }

    /**
     * Returns the JSON payload for creating a card linked user.
     */
    protected String getPayloadJSONString(LMCardLinkedUserInfo userInfo, String userEmail, String userCellPhone) {

        // Create a HashMap
        HashMap<String, Object> json = new HashMap<String, Object>(5);
        // The path carries no user id, so the id travels in this body under user_id and in the
        // X-UserId header. Email and mobile are put into the map as given.
        json.put("user_id", userInfo.getUserAccount().getUserId());
        json.put("notif_pref", getCardLinkedNotificationPreferenceString());
        json.put("email", userEmail);
        json.put("mobile", userCellPhone);

        return LFJsonUtils.toJSON(json);
    }

    @Override
    protected Boolean postProcessData(Object jsonObject, LFError errorOut) throws Exception {

        Boolean userCreated = null;

        LFHttpUrlResponse response = getResponse();
        int statusCode = response.getResponseCode();

        // Success needs a body status of 201. The HTTP status read above only feeds the error code
        // of the LMCardLinkedLoaderError. For example, a body status of 146 with message "bad"
        // gives "146 - bad" and INVALID_PHONE_NUMBER.
        if (jsonObject != null && jsonObject instanceof LMCardLinkedCreateUserBinding) {
            LMCardLinkedCreateUserBinding binding = (LMCardLinkedCreateUserBinding) jsonObject;

            if (binding.status != HttpURLConnection.HTTP_CREATED) {
                ErrorType errorType = getErrorType(binding.status);
                LMCardLinkedLoaderError loaderError = new LMCardLinkedLoaderError(statusCode, binding.status + " - " + binding.message, errorType);
                errorOut.setPayload(loaderError);
            } else {
                userCreated = true;
            }
        } else {
            // A null or wrongly typed body still reports the HTTP status code, together with
            // UNABLE_PARSE_RESPONSE.
            LFLog.e("LFCardLinked", "CardLinked create user loader failed: Response was not JSON or wrong format " + jsonObject);
            LMCardLinkedLoaderError loaderError = new LMCardLinkedLoaderError(statusCode, "Response was not JSON", ErrorType.UNABLE_PARSE_RESPONSE);
            errorOut.setPayload(loaderError);
        }

        return userCreated;
    }

    /**
     * Only 145, 146 and 500 are mapped; every other body status becomes UNKNOWN.
     */
    protected ErrorType getErrorType(int status) {

        ErrorType errorType;

        switch (status) {

            case 145:   // User id is empty
                errorType = ErrorType.USER_ID_EMPTY;
                break;
            case 146:
                errorType = ErrorType.INVALID_PHONE_NUMBER;
                break;
            case 500: // Internal server error
                errorType = ErrorType.SERVER_ERROR;
                break;
            default:
                errorType = ErrorType.UNKNOWN;
                break;
        }

        return errorType;
    }
}
