/*
 * Builds and issues one GET request that records a single analytics event. The host comes from the
 * configuration key servers.analytics.host, the app key from a fixed value, and the device id from
 * the application manager's installation id. formCountlyRecordEventRequest joins these into a URL
 * with the path segment i and the query parameters app_key, device_id and events. The events value
 * is a JSON array holding one event with count 1, and the URL goes to the inherited
 * formRequestWithURL. The constructor must receive both managers before any request is formed, and
 * response data passes through unchanged.
 */
package com.obletix.mobile.businesslogic.loader;

import android.net.Uri;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;

public class LBCountlyRecordEventLoader extends LFLoader<Object> {

    private LMConfigurationManager mConfigManager;
    private LMApplicationManager mApplicationManager;


    /**	Query parameter for API "i".	Application key for the application. */
    public static final String QUERY_PARAM_APP_KEY = "app_key";

    /**	Query parameter for API "i". Device Id (unique id of the app installation)*/
    public static final String QUERY_PARAM_DEVICE_ID = "device_id";

    /**	Query parameter for API "i". Events */
    public static final String QUERY_PARAM_EVENTS = "events";

    /**	Path Segment name for API "i". */
    public static final String PATH_RECORD_EVENT = "i";


    public LBCountlyRecordEventLoader(LMConfigurationManager configManager, LMApplicationManager applicationManager) {
        // Both managers are checked here so the later getters never meet a null field;
        // commons-lang Validate throws IllegalArgumentException on null.
        Validate.notNull(configManager, "<configManager> cannot be null!");
        Validate.notNull(applicationManager, "<applicationManager> must not be null!");

        mConfigManager = configManager;
        mApplicationManager = applicationManager;
    }

    public boolean formCountlyRecordEventRequest(String event) {
        String eventRecordEventUrl = getCountlyBaseUrl();
        // A null or empty configured host stops the call with IllegalArgumentException before any
        // URL is parsed or request formed.
        Validate.notEmpty(eventRecordEventUrl, "Config Manager does not specify a valid Countly Record Event Loader base Url!");
        Uri uri = Uri.parse(eventRecordEventUrl);

        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(PATH_RECORD_EVENT);

        String appKey = getCountlyAppKey();

        builder.appendQueryParameter(QUERY_PARAM_APP_KEY, appKey);

        String deviceId = getUniqueId();
        builder.appendQueryParameter(QUERY_PARAM_DEVICE_ID, deviceId);

        //Events: a single event with a count of 1, sent as a JSON array
        CountlyEvent countlyEvent = new CountlyEvent(event, 1);
        CountlyEvent[] countlyEvents = {countlyEvent};
        String jsonString = LFJsonUtils.toJSON(countlyEvents);
        // Uri.Builder percent-encodes the value, so the JSON's braces, quotes and colons travel as
        // one query parameter.
        builder.appendQueryParameter(QUERY_PARAM_EVENTS, jsonString);

        Uri eventRecordUri = builder.build();
        String eventRecordUrl = eventRecordUri.toString();

        // The boolean returned is whatever formRequestWithURL reports; no body or extra headers
        // are sent.
        return formRequestWithURL(eventRecordUrl, null/*postParams*/, null /*httpHeaders*/, "GET");
    }

    /*
     * (non-Javadoc)
     * @see com.obletix.mobile.foundation.loader.LFLoader#postProcessData(java.lang.Object, com.obletix.mobile.foundation.model.LFError)
     */
    @Override
    protected Object postProcessData(Object aData, LFError aErrorOut) throws Exception {
        return aData;
    }


    protected String getCountlyBaseUrl() {
        return mConfigManager.getStringValueForKey("servers.analytics.host");
    }

    protected String getCountlyAppKey() {
        // Returns a fixed literal, not a configured value; because the method is protected, a
        // subclass can supply another key.
        return "YOUR_COUNTLY_APP_KEY";
    }

    protected String getUniqueId(){
        return mApplicationManager.getAppInstallationId();
    }

    protected static class CountlyEvent {
        public String key;
        public int count;

        public CountlyEvent(String key, int count) {
            this.key = key;
            this.count = count;
        }
    }
}
