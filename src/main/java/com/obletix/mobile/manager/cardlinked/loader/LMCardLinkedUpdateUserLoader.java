package com.obletix.mobile.manager.cardlinked.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedNotificationType;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedAddUserCardBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Accepts a notification type and phone number of the user and updates the user under Card Linked with the new values.
 */
public class LMCardLinkedUpdateUserLoader extends LMCardLinkedBaseLoader<Boolean> {

    /** Various types of errors for the card linked update user loader */
    public enum LMCardLinkedUpdateUserLoaderErrorType {
        BAD_REQUEST, RESOURCE_NOT_FOUND, UNKNOWN
    }

    /**
     * Create the update user loader.
     *
     * @param configManager Configuration manager
     * @param deviceManager Device manager
     * @param applicationManager Application manager
     */
    public LMCardLinkedUpdateUserLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(LMCardLinkedAddUserCardBinding.class, configManager, deviceManager, applicationManager);
    }

    /**
     * Form the request for updating the User's notification settings.
     *
     *
     * @param owner
     *                  The user info of the requesting user.
     * @param notificationType
     *                  The type of notification that the user is requesting
     * @param sms
     *                  The sms number to send the notification to.
     * @param email
     *                  The email to send the notification to.
     * @return
     *                  If the request was properly formed
     */
    public boolean formCardLinkedUpdateUserRequest(LMCardLinkedUserInfo owner,
                                                   LMCardLinkedNotificationType notificationType, String sms, String email) {
        // The owner is required because its account id goes into the request path and it is also
        // passed on as the request owner.
        if (owner == null) {
            LFLog.assertFail("LFCardLinked", "Trying to update notification for invalid user");
            return false;
        }

        // UNKNOWN is rejected here, so requests formed through this method never send the "None"
        // default for it.
        if (notificationType == null || notificationType == LMCardLinkedNotificationType.UNKNOWN) {
            LFLog.assertFail("LFCardLinked", "Unknown notification type for Card Linked user");
            return false;
        }

        // Only SMS and BOTH need a phone number. For EMAIL the sms value may be null or empty and
        // is still put in the payload as "mobile".
        if ((notificationType == LMCardLinkedNotificationType.SMS || notificationType == LMCardLinkedNotificationType.BOTH)
                && TextUtils.isEmpty(sms)) {
            LFLog.assertFail("LFCardLinked", "SMS notification specified but no phone number");
            return false;
        }

        final String REQUEST_OPERATION = "/users/%s";
        // getUserAccount() must not be null. A user id of "42" gives "/users/42"; a null id would
        // format as "/users/null".
        final String userId = owner.getUserAccount().getUserId();
        String requestOperation = String.format(REQUEST_OPERATION, userId);

        final String REQUEST_TYPE = "PUT";
        String payload = getPayloadJSONString(owner, notificationType, sms, email);
        return formCardLinkedRequest(requestOperation, REQUEST_TYPE, payload, owner);
    }

    /**
     * Return the payload JSON string.
     *
     * @param owner
     *                  The user who is being updated.
     * @param notificationType
     *                  The notification type that the user is updating.
     * @param sms
     *                  The new sms number
     * @param email
     *                  The new email
     * @return
     *                  The payload JSON string.
     */
    protected String getPayloadJSONString(LMCardLinkedUserInfo owner, LMCardLinkedNotificationType notificationType,
                                          String sms, String email) {

        String pid = getPid();
        String nid = getNid();

        // The capacity of 5 matches the five keys put below.
        Map<String,Object> updateUserParams = new HashMap<String, Object>(5);

        // "mobile" is added whatever the notification type, so it can hold null.
        updateUserParams.put("mobile", sms);
        updateUserParams.put("email", email);
        updateUserParams.put("pid", pid);
        updateUserParams.put("nid", nid);
        String notificationStr = getNotificationString(notificationType);
        updateUserParams.put("notif_pref", notificationStr);

        return LFJsonUtils.toJSON(updateUserParams);
    }

    /**
     * Convert the notification type to its corresponding string.
     *
     * @param notificationType
     *                  The notification type to use.
     * @return
     *                  The string representation of the notification type.
     */
    protected String getNotificationString(LMCardLinkedNotificationType notificationType) {
        String notification;
        // Switching on a null enum throws NullPointerException, and the form method rejects null
        // before this. Any constant not listed, including UNKNOWN, maps to "None".
        switch (notificationType) {
            case EMAIL:
                notification = "Email";
                break;

            case SMS:
                notification = "SMS";
                break;

            case BOTH:
                notification = "BOTH";
                break;

            default:
                notification = "None";
                break;
        }

        return notification;
    }

    /**
     * PUT on success returns no data. So we must explicitly handle it. The
     * return data will be boolean true simply to tell the callback that the
     * request succeeded.
     *
     * @param inputStream
     *            The data input to be parsed.
     *
     * @return Returns true to signify that the update succeeded.
     */
    @Override
    protected Object readFromServer(InputStream inputStream) throws Exception {

        /*
         * On a successful PUT there is no data returned from the loader, so
         * we just return true to tell the callback that we succeeded
         */
        LFHttpUrlResponse response = getResponse();
        // A successful PUT has no body, so on any 2xx the stream is not read and TRUE is handed
        // on. For other codes the base class parses the body with the binding passed to the
        // constructor.
        int responseCode = response.getResponseCode();
        if (LFHttpUtils.isStatusCodeSuccessful(responseCode)) {
            return Boolean.valueOf(true);
        }

        return super.readFromServer(inputStream);
    }

    /**
     * Check to see if the response returned a successful HTTP status and return
     * true for success or null on failure
     *
     * @param data
     *            The unprocessed object
     *
     * @param errorOut
     *            This is an output parameter. It provides a mechanism to notify
     *            the result handler of an error. If it is left as null, the
     *            result was successful.
     *
     * @return True if it was a successful response, null otherwise
     */
    @Override
    protected Boolean postProcessData(Object data, LFError errorOut) throws Exception {
        LFLog.ws("LFCardLinked", "LMCardLinkedUpdateUserLoader response: " + data);

        Boolean ret = null;

        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();

        // The result comes from the status code alone; data is only logged.
        if (!LFHttpUtils.isStatusCodeSuccessful(responseCode)) {
            // The change failed!
            String msg = "HTTP Response = " + responseCode;
            LMCardLinkedUpdateUserLoaderErrorType errorType = getErrorType(responseCode);
            LMCardLinkedLoaderError cardLinkedError = new LMCardLinkedLoaderError(responseCode, msg, errorType);
            // errorOut must not be null here. ret stays null, and the payload carries the code, a
            // message such as "HTTP Response = 404", and the mapped type.
            errorOut.setPayload(cardLinkedError);
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Convert the HTTP response to the LMCardLinkedUpdateUserLoaderErrorType.
     *
     * @param responseCode
     *              The response code in the HTTP response.
     * @return
     *              The corresponding error type for the response from the update user request.
     */
    protected LMCardLinkedUpdateUserLoaderErrorType getErrorType(int responseCode) {
        LMCardLinkedUpdateUserLoaderErrorType errorType;
        // Only 400 and 404 get a specific type. Every other code, for example 401 or 500, maps to
        // UNKNOWN.
        switch (responseCode) {
            case 400:
                errorType = LMCardLinkedUpdateUserLoaderErrorType.BAD_REQUEST;
                break;

            case 404:
                errorType = LMCardLinkedUpdateUserLoaderErrorType.RESOURCE_NOT_FOUND;
                break;

            default:
                errorType = LMCardLinkedUpdateUserLoaderErrorType.UNKNOWN;
        }

        return errorType;
    }
}
