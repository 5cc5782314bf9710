/*
 * Sends an internal event-log entry to the card-linked service and reports whether the call
 * succeeded. The form method posts the JSON built by getPayloadJSONString to /eventlog.
 * readFromServer parses only failure bodies, and postProcessData ignores the parsed data and
 * returns the success test on the HTTP status.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LMCardLinkedEventLogLoader extends LMCardLinkedBaseLoader<Object>
{
    public LMCardLinkedEventLogLoader(LMConfigurationManager configManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        // Map.class is the target for any error body the base loader parses; postProcessData never
        // reads it.
        super(Map.class, configManager, deviceManager, applicationManager);
    }

    public boolean formCardLinkedLogEventRequest(LMCardLinkedUserInfo userInfo, String eventMessage)
    {
        // A null user logs an assertion failure and returns false without building a payload.
        boolean isFormed = false;

        if (userInfo == null)
        {
            LFLog.assertFail("LFCardLinked", "Trying to get active offers without a valid user");
        }
        else
        {
            String operationPath = "/eventlog";
            isFormed = formCardLinkedRequest(operationPath, "POST", getPayloadJSONString(userInfo,
                    eventMessage), userInfo);
        }

        return isFormed;
    }

    /**
     * Apart from user_id and ci_message, every value is fixed: internal_event true, channel
     * mobile, type cs.add.card and ci_status "1".
     */
    protected String getPayloadJSONString(LMCardLinkedUserInfo userInfo, String eventMessage)
    {
        // JSON payload for the event log entry

        HashMap<String, Object> jsonObject = new HashMap<String, Object>(1);

        jsonObject.put("internal_event", Boolean.valueOf(true));

        // Reads through getUserAccount() without a check, so the account must be present; the form
        // method guards only against a null userInfo.
        jsonObject.put("user_id", userInfo.getUserAccount().getUserId());

        // The channel (source of request)
        jsonObject.put("channel", "mobile");

        // The type of event to log
        jsonObject.put("type", "cs.add.card");

        jsonObject.put("ci_status", "1");

        // A null message leaves out the ci_message key entirely rather than sending a null value.
        if (eventMessage != null)
        {
            jsonObject.put("ci_message", eventMessage);
        }

        return LFJsonUtils.toJSON(jsonObject);
    }

    @Override
    protected Object readFromServer(InputStream iStream) throws Exception
    {
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();

        if (!LFHttpUtils.isStatusCodeSuccessful(responseCode))
        {
            // Read error response as JSON
            return super.readFromServer(iStream);
        }

        // Empty body - we'll return a non-null just so the loader flow can continue
        return Boolean.valueOf(true);
    }

    @Override
    protected Object postProcessData(Object data, LFError errorOut) throws Exception
    {
        LFHttpUrlResponse response = getResponse();
        int responseCode = response.getResponseCode();
        // Returns Boolean true or false, never null, and leaves errorOut untouched even on
        // failure.
        return LFHttpUtils.isStatusCodeSuccessful(responseCode);
    }

}
