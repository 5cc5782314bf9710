package com.obletix.ciapp.manager.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.tracking.TrackingNetworkCall;
import com.obletix.mobile.tracking.UserActionTracking;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class that wraps UserActionTracking object and centralizes the opting in/out tracking
 */
public class NCTrackingManager
{

    /**
     * Stores the epoch milliseconds of the last post that did not return the server-error result.
     */
    public static final String TRACKING_MANAGER_LAST_POST_TIME = "LMTrackingManagerLastUploadTime";

    /**
     * This interval is compared with the last post time divided by 1000.
     */
    private static final String CONFIG_MANAGER_UAT_POST_INTERVAL_KEY = "mobile.uat.post.interval"; // in seconds
    private static final String CONFIG_MANAGER_UAT_AUTHORITY_KEY = "mobile.uat.authority";
    private static final String CONFIG_MANAGER_UAT_PATH_KEY = "mobile.uat.path";
    private static final String CONFIG_MANAGER_UAT_SCHEME_KEY = "mobile.uat.scheme";

    public static final String INFO1_KEY = "info1";
    public static final String INFO2_KEY = "info2";

    private UserActionTracking mUat;
    private LMAppSettingsManager mAppSettingsManager;
    private LMConfigurationManager mConfigManager;
    private Context mContext;
    protected EventListener mEventListener;

    public NCTrackingManager(final Context context,
                             final LMAppSettingsManager appSettingsManager,
                             final LMConfigurationManager configManager)
    {
        mContext = context;
        mAppSettingsManager = appSettingsManager;
        mConfigManager = configManager;

        mUat = UserActionTracking.getInstance(mContext);
        mEventListener = new EventListener();

        // Registering here routes the opt-out and opt-in events to the overridable hooks below.
        getEventManager().register( "event.tracking.user.opted.out", mEventListener );
        getEventManager().register( "event.tracking.user.opted.in", mEventListener );
    }

    /**
     * Replaces the UserActionTracking instance.
     */
    protected void setUserActionTracking(UserActionTracking uat)
    {
        // Protected, so a subclass can substitute the tracker used by all the trackEvent overloads
        // and by backupData.
        mUat = uat;
    }

    /**
     * Same as trackEvent(String, Hashtable<String, String>, Long, Long) except without additional paramaters.
     */
    public void trackEvent(String eventName)
    {
        // Uses now as the start time, with no additional info and no end time.
        trackEvent(eventName, null, System.currentTimeMillis(), null);
    }

    /**
     * Same as trackEvent(String, Hashtable<String, String>, Long, Long) except without end time parameter.
     */
    public void trackEvent(String eventName, Hashtable<String, String> additionalInfo)
    {
        trackEvent(eventName, additionalInfo, System.currentTimeMillis(), null);
    }

    /**
     * Tracks the event passed in.
     * @param eventName the event name used to track
     * @param additionalInfo should be two values, info1 and info2.  if eventName is something like menu_product_wall,
     * then info1 might have tile name, and info2 might have tile image name.
     */
    public void trackEvent(final String eventName, final String... additionalInfo)
    {
        // Unlike the Hashtable overload, this one does not check for a null name. The opt-out
        // setting is read on every call. Tracker exceptions are logged through assertFail and not
        // rethrown.
        if ( ! getUserSettingsManager().getUserOptedOutOfAllTracking() )
        {
            try
            {
                mUat.trackEvent(eventName, System.currentTimeMillis(), null, additionalInfo);
            }
            catch ( Exception e )
            {
                LFLog.assertFail( "LFUAT", "Unable to track event: " + eventName, e );
            }
        }
    }

    /**
     * Tracks an event using the fields passed in.
     * @param eventName the event name used to track
     * @param additionalInfo additional event data
     * @param startTime the time the event is started
     * @param endTime only pass an endTime if there are start and endtimes are needed to measure performance
     */
    public void trackEvent(String eventName, Hashtable<String, String> additionalInfo, Long startTime, Long endTime)
    {
        // Does nothing for users who opted out. A null name or start time triggers an assert and
        // the event is dropped.
        if ( ! getUserSettingsManager().getUserOptedOutOfAllTracking() )
        {
            //check that event and starttime have values.
            if(eventName == null)
            {
                LFLog.assertFail( "LFUAT", "Event name is null" );
            }
            else if(startTime == null)
            {
                LFLog.assertFail( "LFUAT", "Start time is null" );
            }
            else
            {
                //mUat has already been initialized
                try
                {
                    mUat.trackEvent(eventName, additionalInfo, startTime, endTime);
                }
                catch ( Exception e )
                {
                    LFLog.assertFail( "LFUAT", "Unable to track event: " + eventName, e );
                }
            }
        }
    }

    /**
     * Posts tracking data if user has not opted out of all tracking and if tracking data is due for post.
     * @return Returns True if there is no network error,
     * False if the data failed to upload.
     */
    public boolean postTrackingData()
    {
        // Returns true when nothing was due or the user opted out, so true does not mean data was
        // sent.
        boolean success = true;
        //if user hasn't opted out of tracking, and tracking data is due for post
        if (!getUserSettingsManager().getUserOptedOutOfAllTracking() && isTrackingDataDueForPost())
        {
            mUat.backupData();
            TrackingNetworkCall tnc = getTrackingNetworkCallObject();

            // Any result other than 2 counts as success and restarts the interval by recording the
            // post time.
            int result = tnc.execute();

            // 2 is the server error result of the network call
            if (result == 2)
            {
                //if there is a server error, return false so the caller can retry posting later
                success = false;
            }
            else
            {
                mAppSettingsManager.setValueForKey(TRACKING_MANAGER_LAST_POST_TIME, System.currentTimeMillis());
            }
        }
        return success;
    }

    /**
     * Authority and path are read from config on every post. Protected so a subclass can supply a
     * different network call.
     */
    protected TrackingNetworkCall getTrackingNetworkCallObject()
    {
        String authority = mConfigManager.getStringValueForKey(CONFIG_MANAGER_UAT_AUTHORITY_KEY);
        String path = mConfigManager.getStringValueForKey(CONFIG_MANAGER_UAT_PATH_KEY);

        TrackingNetworkCall call = new TrackingNetworkCall(mContext, authority, path);
        String scheme = mConfigManager.getStringValueForKey(CONFIG_MANAGER_UAT_SCHEME_KEY);
        if (!TextUtils.isEmpty(scheme)) {
            call.setScheme(scheme);
        }
        return call;
    }

    /**
     * Fetched from the factory on each call, so opt-out checks use the current settings manager.
     */
    protected static LMUserSettingsManager getUserSettingsManager()
    {
        return LMManagerFactory.getInstance().getUserSettingsManager();
    }

    protected LMEventManager getEventManager()
    {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Checks if it's time to upload tracking data.
     * @return true if tracking data is due for post and the user hasn't opted out of all tracking.
     */
    protected boolean isTrackingDataDueForPost()
    {
        boolean isTrackingDue = false;

        if ( ! getUserSettingsManager().getUserOptedOutOfAllTracking() )
        {
            //get the post interval from config settings and when the last upload occurred.
            int postInterval = mConfigManager.getIntValueForKey(CONFIG_MANAGER_UAT_POST_INTERVAL_KEY);
            // For example, with an interval of 3600 and a last upload at 1,000,000,000 ms, a post
            // is due once the current time reaches 1,003,600 seconds.
            long lastUploadTime = mAppSettingsManager.getLongValueForKey(TRACKING_MANAGER_LAST_POST_TIME);

            //check if the current time is greater than last upload time + post interval
            //if so, return true. times are stored in milliseconds
            isTrackingDue = System.currentTimeMillis() / 1000 >= (lastUploadTime / 1000 + postInterval);
        }

        return isTrackingDue;
    }

    /**
     * Empty hook that subclasses can override. It runs on the event manager's callback.
     */
    protected void onUserOptedOutOfTracking( final Map<String, Object> eventData )
    {

    }

    protected void onUserOptedInToTracking( final Map<String, Object> eventData )
    {

    }

    /**
     * Each event type is matched on its own, and unmatched types are ignored.
     */
    protected class EventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> eventData)
        {
            if ( "event.tracking.user.opted.out".equals(eventType) )
            {
                onUserOptedOutOfTracking( eventData );
            }

            if ( "event.tracking.user.opted.in".equals(eventType) )
            {
                onUserOptedInToTracking( eventData );
            }
        }
    }
}
