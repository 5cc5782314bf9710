package com.obletix.mobile.businesslogic.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFStringUtils;
import com.obletix.mobile.foundation.util.apache.MapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ly.count.android.api.Countly;

/**
 * Singleton that forwards tracking to Countly and Google Analytics and reposts each recorded event
 * on the event manager. Every entry point first checks the user's opt-out setting.
 */
public class LBAnalyticsManager {

    private static LBAnalyticsManager sInstance;
    private Context mAppContext;
    private static Tracker sGAInstance;
    private static final String CLEANUP_REGEX = "[^a-zA-Z0-9$+\\-%&.\\s]"; // Characters removed from analytic strings
    /**
     * Keeps only ASCII letters, so digits, spaces and punctuation are all removed from store
     * names.
     */
    private static final String CLEANUP_STORE_NAME_REGEX = "[^a-zA-Z]";

    // Maximum length of cleaned up analytic strings
    private static final int CLEANUP_MAX_LENGTH = 40;

    // Log tag
    private static final String LOG_TAG = "LBAnalyticsManager";

    // Google Analytics action text constants
    private static final String TRACKING_ACTION_VISIT = "Visit";
    /**
     * The action segment of a key is matched case-sensitively against these values. The lowercase
     * prefixes are prepended to the area segment for View and Clip actions.
     */
    private static final String TRACKING_ACTION_VIEW_PREFIX = "view";
    private static final String TRACKING_ACTION_VIEW = "View";
    private static final String TRACKING_ACTION_CLIP_PREFIX = "clip";
    private static final String TRACKING_ACTION_CLIP = "Clip";
    private static final String TRACKING_ACTION_ACT = "Act";

    /**
     * Event type and map keys posted after every recorded event, so other managers can observe
     * analytics.
     */
    public static final String EVENT_ANALYTIC_EVENT_RECORDED = "event.analytic.manager.event.recorded";
    public static final String EVENT_KEY_EVENT_NAME = "event.key.event.name";
    public static final String EVENT_KEY_EVENT_DETAILS = "event.key.event.details";
    public static final String EVENT_KEY_MOST_IMPORTANT_DETAIL = "event.key.most.important.detail";

    protected EventListener mEventListener;

    // Application just started
    private boolean mApplicationStarted = false;

    /**
     * Created lazily on first use. Being synchronized, concurrent first calls share one instance.
     */
    public static synchronized LBAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new LBAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * Must run before setup(), because Countly init and GoogleAnalytics.getInstance both use the
     * stored context.
     */
    public static synchronized void initialize(Context appContext) {

        Validate.notNull(appContext, "<appContext> cannot be null");

        // Set the app context
        getInstance().mAppContext = appContext;

        // Listeners are registered even when the user is opted out, so a later opt-in can still
        // trigger setup().
        getInstance().setupListeners();
    }

    public void setupListeners() {

        mEventListener = new EventListener();

        getEventManager().register("event.tracking.user.opted.out", mEventListener);
        getEventManager().register("event.tracking.user.opted.in", mEventListener);
    }

    /**
     * This method sets up the analytics managers
     */
    public void setup() {

        // Only set up the managers if the user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            // When opted out at this point, the started flag stays false. The session and record
            // methods stay silent only while the opt-out holds, and opting in reruns setup()
            // through the listener.
            LFLog.v(LOG_TAG, "Application start");

            // Countly setup
            setupCountly();

            // Google Analytics
            setupGoogleAnalytics();

            // Need to call setup() before session methods can be called
            mApplicationStarted = true;
        }
    }

    /**
     * Starts an analytics session
     */
    public void sessionStart() {

        // Only set the session start if the user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            LFLog.v(LOG_TAG, "Session start");

            // Ensure applicationStart() is called first
            if (!isApplicationStarted()) {
                LFLog.assertFail(LOG_TAG, "LBAnalyticsManager.applicationStart() must be called");
            } else {
                // Countly session start
                countlySessionStart();
            }
        }
    }

    /**
     * Stops an analytics session
     */
    public void sessionStop() {

        // Only set the session stop if the user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            LFLog.v(LOG_TAG, "Session stop");

            // Ensure applicationStart() is called first
            if (!isApplicationStarted()) {
                LFLog.assertFail(LOG_TAG, "LBAnalyticsManager.applicationStart() must be called");
            } else {
                // Countly session stop
                countlySessionStop();
            }
        }
    }

    /**
     * With null details and key, Countly records without segmentation and Google Analytics sends
     * no label.
     */
    public void recordEvent(String key) {
        recordEvent(key, null, null);
    }

    /**
     * Order is Countly, then Google Analytics, then the event manager post. The key must not be
     * null, because the Google Analytics step splits it.
     */
    public void recordEvent(String key, Map<String, String> details, String mostImportantDetailKey) {

        // Only record an event if the user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            LFLog.v(LOG_TAG, "Record event: " + key);

            // Ensure applicationStart() is called first
            if (!isApplicationStarted()) {
                LFLog.assertFail(LOG_TAG, "LBAnalyticsManager.applicationStart() must be called");
            } else {
                // Countly record event
                countlyRecordEvent(key, details);

                // Google Analytics
                googleAnalyticsRecordEvent(key, details, mostImportantDetailKey);

                // Send event to event manager
                Map<String, Object> eventData = new HashMap<String, Object>();
                // Details and most important detail may be null here; listeners receive the nulls
                // as values.
                eventData.put(EVENT_KEY_EVENT_NAME, key);
                eventData.put(EVENT_KEY_EVENT_DETAILS, details);
                eventData.put(EVENT_KEY_MOST_IMPORTANT_DETAIL, mostImportantDetailKey);
                getEventManager().post(EVENT_ANALYTIC_EVENT_RECORDED, eventData);
            }
        }
    }

    public Context getAnalyticsManagerContext() {
        return mAppContext;
    }


    /**
     * Cleanup method to turn an analytic string into a safe string.<br/>
     * The cleaned up string only contains the English alphabet,
     * dashes, dots, percentage signs, ampersands, whitespace, dollar signs, pluses, and Arabic numerals,
     * and is at most 40 characters long.<br/>
     * Will also lowercase the string.
     * @return Cleaned up string.
     */
    public static String cleanupAnalyticString(String analyticString) {
        // Lowercases by default; use the two-argument form to keep case.
        return cleanupAnalyticString(analyticString, true);
    }

    /**
     * Cleanup method to turn an analytic string into a safe string.<br/>
     * The cleaned up string only contains the English alphabet,
     * dashes, dots, percentage signs, ampersands, whitespace, dollar signs, pluses, and Arabic numerals,
     * and is at most 40 characters long.<br/>
     *
     * @param analyticString the original string to clean up.
     * @param lowercaseString indicate if the string to be cleaned should also get lowercase.
     * @return Cleaned up string.
     */
    public static String cleanupAnalyticString(String analyticString, boolean lowercaseString) {

        // Null or empty input is returned unchanged. Whitespace-only input trims to an empty
        // string.
        if (!TextUtils.isEmpty(analyticString)) {
            // Trim and cleanup
            String cleanedUpAnalyticString = analyticString.trim();
            if (lowercaseString) {
                cleanedUpAnalyticString = cleanedUpAnalyticString.toLowerCase(Locale.US);
            }

            // Example: " Save 20% @ Store! " trims and lowercases to "save 20% @ store!", then
            // becomes "save 20%  store" with the double space kept.
            cleanedUpAnalyticString = cleanedUpAnalyticString.replaceAll(CLEANUP_REGEX, "");
            // The 40-character limit is applied after removal, so only the remaining characters
            // count.
            if (CLEANUP_MAX_LENGTH < cleanedUpAnalyticString.length()) {
                cleanedUpAnalyticString = cleanedUpAnalyticString.substring(0, CLEANUP_MAX_LENGTH);
            }
            analyticString = cleanedUpAnalyticString;
        }

        return analyticString;
    }

    /**
     * Unlike cleanupAnalyticString, case is kept. Example: "Main St. Deli 2" becomes "MainStDeli".
     */
    public static String cleanupStoreNameString(String storeName) {

        if (!TextUtils.isEmpty(storeName)) {

            // Trim and cleanup
            String cleanedUpAnalyticString = storeName.trim();

            cleanedUpAnalyticString = cleanedUpAnalyticString.replaceAll(CLEANUP_STORE_NAME_REGEX, "");
            if (CLEANUP_MAX_LENGTH < cleanedUpAnalyticString.length()) {
                cleanedUpAnalyticString = cleanedUpAnalyticString.substring(0, CLEANUP_MAX_LENGTH);
            }
            storeName = cleanedUpAnalyticString;
        }

        return storeName;
    }

    /**
     * Helper method to determine if application has started
     * applicationStart() must be called before any session methods can be called
     *
     * @return boolean
     */
    protected boolean isApplicationStarted() {
        return mApplicationStarted;
    }

    /**
     * Get an instance of <LMApplicationManager>
     *
     * @return <LMApplicationManager>
     */
    protected LMApplicationManager getApplicationManager() {
        return LMManagerFactory.getInstance().getApplicationManager();
    }

    /**
     * Get an instance of the <LMConfigurationManager>
     *
     * @return <LMConfigurationManager>
     */
    protected LMConfigurationManager getConfigurationManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    /**
     * Get the user settings manager
     *
     * @return <LMUserSettingsManager>
     */
    protected LMUserSettingsManager getUserSettingsManager() {
        return LMManagerFactory.getInstance().getUserSettingsManager();
    }

    /**
     * Get the event manager
     *
     * @return <LMEventManager>
     */
    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Get a <Countly> instance
     */
    protected Countly getCountlyInstance() {
        return Countly.sharedInstance();
    }


    /* Countly */

    protected void setupCountly() {

        // Fetch the analytics app key from the configuration
        LMConfigurationManager configManager = getConfigurationManager();
        // A null key or host only logs an assertion and leaves Countly uninitialised. Empty
        // strings are passed through.
        String appKey = configManager.getStringValueForKey("api.config.analytics.app.key");

        // Ensure the analytics app key is not null
        if (null == appKey) {
            LFLog.assertFail(LOG_TAG, "Analytics app key is null");
        } else {
            // Fetch the analytics server host from the configuration
            String appServerHost = configManager.getStringValueForKey("servers.analytics.host");

            // Ensure the analytics app server host is not null
            if (null == appServerHost) {
                LFLog.assertFail(LOG_TAG, "Analytics app server host is null");
            } else {

                // Pass in the app installation id as the Countly device id
                String uniqueID = getApplicationManager().getAppInstallationId();

                // Start Countly analytics
                getCountlyInstance().init(getAnalyticsManagerContext(), appServerHost, appKey, uniqueID);
            }
        }
    }

    protected void countlySessionStart() {
        // Triple check that user allowed tracking before calling tracking methods
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {
            getCountlyInstance().onStart();
        }
    }

    protected void countlySessionStop() {
        getCountlyInstance().onStop();
    }

    protected void countlyHalt() {
        getCountlyInstance().halt();
    }

    protected void countlyRecordEvent(String key, Map<String, String> segmentation) {
        // Triple check that user allowed tracking before calling tracking methods
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {
            if (null != segmentation && (!segmentation.isEmpty())) {
                // Each call counts as one occurrence. An empty map is treated like null and sends
                // no segmentation.
                getCountlyInstance().recordEvent(key, segmentation, 1);
            } else {
                getCountlyInstance().recordEvent(key, 1);
            }
        }
    }


    /* Google Analytics */

    protected void setupGoogleAnalytics() {

        // Get the GA instance
        GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(getAnalyticsManagerContext());

        // Apply the user's opt out setting to GA
        if (getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            // Runs on every setup, including after an opt-out, where setting app opt-out is what
            // stops Google Analytics.
            gaInstance.setAppOptOut(true);
        } else {
            gaInstance.setAppOptOut(false);
        }

        // Extract the GA property id from the configuration
        String propertyId = getConfigurationManager().getStringValueForKey("api.config.analytics.googleanalytics.propertyid");

        // A new tracker replaces the shared one on every call. The property id is used without a
        // null check.
        sGAInstance = gaInstance.newTracker(propertyId);
        String uniqueID = getApplicationManager().getAppInstallationId();
        sGAInstance.setAppInstallerId(uniqueID);

        // App manager
        LMApplicationManager appManager = LMManagerFactory.getInstance().getApplicationManager();

        // Set app name
        sGAInstance.setAppName(appManager.getAppDisplayName());

        // Set app version
        sGAInstance.setAppVersion(appManager.getApplicationVersionName());
    }

    protected Tracker getGoogleAnalyticsInstance() {

        // Perform a sanity check on the user having opted out of tracking before calling
        // this method
        if (getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            // Only logs. Execution continues and a tracker may still be returned.
            LFLog.assertFail(LOG_TAG, "User opted out of all tracking, so getGoogleAnalyticsInstance() should not be called");
        }

        Tracker gaInstance = null;
        // Returns null when Play Services is unavailable. When it is available, the tracker is
        // created lazily if setup never created it.
        if (isGooglePlayServicesAvailable()) {
            if (sGAInstance == null) {
                setupGoogleAnalytics();
            }

            gaInstance = sGAInstance;
        }

        return gaInstance;
    }

    /**
     * Helper method to record an event with Google Analytics.<br/>
     * Splits data from key by period character (".") and uses the second part as the action type:
     * a visit sends a screen view event, any other known action type sends an action event.
     * @param key Key to be split. Must follow the format of "category.action.area".
     */
    protected void googleAnalyticsRecordEvent(String key, Map<String, String> details, String mostImportantDetailKey) {

        // Only use Analytics method if user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            // Callers below use getGoogleAnalyticsInstance() without null checks, relying on this
            // check having passed first.
            if (getGoogleAnalyticsInstance() == null) {
                LFLog.d(LOG_TAG, "Google Analytics instance was null");
                return;
            }

            // split the key into several different parts.
            String parsedString[] = key.split("\\.");

            // Check to see if the string follows the format and have at least 3 entries
            if (parsedString.length < 3) {
                // Only the Google Analytics step is skipped. Countly has already recorded the
                // event and the event manager post still happens.
                LFLog.e(LOG_TAG, "key does not follow standard <category>.<action/visit>.<area> format");
                return;
            }

            // grab the action
            String action = parsedString[1];

            // If the action was a visit we send a Google Analytics Screen Event, otherwise,
            // an action event is sent
            if (action.equals(TRACKING_ACTION_VISIT)) {
                // For a visit, the whole key, not a segment, is used as the screen name. Actions
                // other than Visit, Act, View and Clip send nothing to Google Analytics.
                googleAnalyticsSendScreenViewEvent(key);
            } else if (action.equals(TRACKING_ACTION_ACT)) {
                googleAnalyticsSendActionEvent(parsedString, details, mostImportantDetailKey);
            } else if (action.equals(TRACKING_ACTION_VIEW)) {
                // The area segment is replaced in place before the action text is joined from
                // index 2 onwards.
                parsedString[2] = prepareGoogleAnalyticsPrefixedParsedString(TRACKING_ACTION_VIEW_PREFIX, parsedString[2]);
                googleAnalyticsSendActionEvent(parsedString, details, mostImportantDetailKey);
            } else if (action.equals(TRACKING_ACTION_CLIP)) {
                parsedString[2] = prepareGoogleAnalyticsPrefixedParsedString(TRACKING_ACTION_CLIP_PREFIX, parsedString[2]);
                googleAnalyticsSendActionEvent(parsedString, details, mostImportantDetailKey);
            }
        }
    }

    private String prepareGoogleAnalyticsPrefixedParsedString(String prefix, String parsedString) {
        String pageId = LFStringUtils.capitalizeFirstCharacter(parsedString);
        return prefix.concat(pageId);
    }

    protected void googleAnalyticsSendScreenViewEvent(String screenName) {

        // Only use Analytics method if user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            // Check validity of screen name
            if (TextUtils.isEmpty(screenName)) {
                LFLog.e(LOG_TAG, "screen name cannot be empy");
            } else {
                // The screen name is set only for this hit and cleared afterwards, so later hits
                // on the shared tracker are not tagged with it.
                getGoogleAnalyticsInstance().setScreenName(screenName);
                getGoogleAnalyticsInstance().send(new HitBuilders.AppViewBuilder().build());
                getGoogleAnalyticsInstance().setScreenName(null);
            }
        }
    }

    /**
     * Helper method to send an action event with Google Analytics.
     */
    protected void googleAnalyticsSendActionEvent(String [] parseString, Map<String, String> details, String mostImportantDetailKey) {

        // Only use Analytics method if user allowed tracking
        if (!(getUserSettingsManager().getUserOptedOutOfAllTracking())) {

            // Arrays coming from googleAnalyticsRecordEvent always have at least three entries.
            // This guards direct callers.
            if (parseString == null || parseString.length == 0) {
                LFLog.e(LOG_TAG, "Parsed string cannot be empty");
                return;
            }

            StringBuilder action = new StringBuilder();

            // The analytics group format sends tracking events in the following format
            // <category>.<action type>.<area>, so our category is the first index,
            // our action is everything from the third index on, and our label
            // is the most important detail, if present

            // category is the first index already
            String category = parseString[0];

            // join everything from index 2 to the end to get the action
            for (int i = 2; i < parseString.length;++i){
                // Segments are joined without a separator. Example: "home.Act.offer.list" gives
                // category "home" and action "offerlist".
                action.append(parseString[i]);
            }

            HitBuilders.EventBuilder eventBuilder = getEventBuilder();
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action.toString());

            // A label is set only when the key is present. Its value can still be null if the map
            // holds null.
            if (!TextUtils.isEmpty(mostImportantDetailKey) && !MapUtils.isEmpty(details)
                    && details.containsKey(mostImportantDetailKey)) {

                eventBuilder.setLabel(details.get(mostImportantDetailKey));
            }

            getGoogleAnalyticsInstance().send(eventBuilder.build());
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        boolean isAvailable = true;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getAnalyticsManagerContext());
        // Any status other than SUCCESS counts as unavailable.
        if(status != ConnectionResult.SUCCESS) {
            LFLog.v(LOG_TAG, "Google Play Services Not Available. Status Code : " + status);
            isAvailable = false;
        }

        return isAvailable;
    }

    protected HitBuilders.EventBuilder getEventBuilder() {
        return new HitBuilders.EventBuilder();
    }

    // EVENT LISTENER
    protected class EventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            // React to the user opting out of or into tracking
            if ("event.tracking.user.opted.out".equals(eventType)) {
                // Opting out halts Countly and reruns Google Analytics setup, which applies the
                // now-changed opt-out setting.
                onUserOptedOutOfTracking(event);
            }
            if ("event.tracking.user.opted.in".equals(eventType)) {
                onUserOptedInToTracking(event);
            }
        }
    }

    /**
     * Opt out of all tracking
     */
    protected void onUserOptedOutOfTracking(Map<String, Object> event) {

        // Disconnect Countly
        LBAnalyticsManager.getInstance().countlyHalt();

        // GoogleAnalytics
        LBAnalyticsManager.getInstance().setupGoogleAnalytics();
    }

    /**
     * setup() must come before sessionStart(), because sessionStart() asserts unless setup() has
     * set the started flag.
     */
    protected void onUserOptedInToTracking(Map<String, Object> event) {

        // Setup the analytics managers
        LBAnalyticsManager.getInstance().setup();

        // Call session start so that session can be tracked
        LBAnalyticsManager.getInstance().sessionStart();
    }


}
