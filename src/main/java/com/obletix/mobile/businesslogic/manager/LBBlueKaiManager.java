/*
 * Keeps one BlueKai SDK instance in a static field and forwards key/value data and resume calls to
 * it while the user has not opted out of tracking. `initialize` registers for the opt-out and
 * opt-in events, and `setup` creates or refreshes the SDK instance. `put` and `resume` need
 * `setup` to have run first. The event listener switches the SDK's opt-in preference, and
 * `onDataPosted` receives the SDK's post results and only logs them.
 */
package com.obletix.mobile.businesslogic.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.bluekai.sdk.BlueKai;
import com.bluekai.sdk.listeners.DataPostedListener;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;

import java.util.Map;

/**
 * Implements the <DataPostedListener> interface so that this class will receive callbacks
 * from BlueKai when data is posted.
 */
public class LBBlueKaiManager implements DataPostedListener {

	private static final String LOG_TAG = "LBBlueKaiManager";

	public static final String DISPLAY_NAME_KEY = "displayName";

    private static LBBlueKaiManager sInstance;

    /**
     * Null until the first `setup` call; every other method checks it before use, so opt events
     * arriving earlier are ignored.
     */
    protected static BlueKai sBlueKaiInstance;

    protected EventListener mEventListener;

	public static LBBlueKaiManager getInstance() {
		if (null == sInstance) {
			sInstance = new LBBlueKaiManager();
		}
		return sInstance;
	}

    /**
     * If the event manager is null, nothing is registered and later opt-in or opt-out changes
     * never reach this manager.
     */
    public void initialize() {

		mEventListener = new EventListener();

		// Only register if the event manager is available
		if (null != getEventManager()) {
			getEventManager().register("event.tracking.user.opted.out", mEventListener);
			getEventManager().register("event.tracking.user.opted.in", mEventListener);
		}
	}

	public void setup(final Activity activity, final Context context) {

        LMApplicationManager appManager = getApplicationManager();

		// The SDK instance is built only on the first call, so the site id and app tag are read
		// once; for display name "Shop" and version "2.1" the tag is "Shop-2.1". Passing `this`
		// routes post results to `onDataPosted`.
		if (null == sBlueKaiInstance) {
            String siteId = LMManagerFactory.getInstance().getConfigurationManager().getStringValueForKey("api.config.bluekai.siteid");
            String appTag = appManager.getAppDisplayName() + "-" + appManager.getApplicationVersionName();
			sBlueKaiInstance = BlueKai.getInstance(activity, context, false, false, siteId, appTag, this, new Handler());
		}

		// Refresh the activity and app context references of the instance
		sBlueKaiInstance.setActivity(activity);
		sBlueKaiInstance.setAppContext(context);

        // The SDK preference is reset from the stored setting on each `setup`; the display name is
        // only sent when tracking is allowed.
        if (getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            sBlueKaiInstance.setOptInPreference(false);
        } else {
            sBlueKaiInstance.setOptInPreference(true);
            sBlueKaiInstance.put(DISPLAY_NAME_KEY, appManager.getAppDisplayName());
        }
	}

    public void put(String key, String value) {

        // The opt-out check comes before the null check, so an opted-out user never triggers the
        // "not setup" assert.
        if (getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            return;
        }

        if (null == sBlueKaiInstance) {
            LFLog.assertFail(LOG_TAG, "Blue Kai Instance not setup");
        } else {
            sBlueKaiInstance.put(key, value);
        }
    }

    public void put(Map<String, String> map) {

        if (getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            return;
        }

        if (null == sBlueKaiInstance) {
            LFLog.assertFail(LOG_TAG, "Blue Kai Instance not setup");
        } else {
            // The whole map goes to the SDK in one call, with no per-key check here.
            sBlueKaiInstance.putAll(map);
        }
    }

    public void resume() {

        if (getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            return;
        }

        if (null == sBlueKaiInstance) {
            LFLog.assertFail(LOG_TAG, "Blue Kai Instance not setup");
        } else {
            sBlueKaiInstance.resume();
        }
    }

    protected LMApplicationManager getApplicationManager() {
        return LMManagerFactory.getInstance().getApplicationManager();
    }

    protected LMUserSettingsManager getUserSettingsManager() {
        return LMManagerFactory.getInstance().getUserSettingsManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }


    /* Event listener */

    protected class EventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            // Opt out of tracking
            if ("event.tracking.user.opted.out".equals(eventType)) {
                // Both event types are tested independently, so each event reaches only its
                // matching handler.
                onUserOptedOutOfTracking(event);
            }
            // Opt back into tracking
            if ("event.tracking.user.opted.in".equals(eventType)) {
                onUserOptedInToTracking(event);
            }
        }
    }

    /**
     * Opt out of all tracking
     */

    protected void onUserOptedOutOfTracking(Map<String, Object> event) {
        // No instance means `setup` never ran, so there is nothing to switch off.
        if (null != sBlueKaiInstance) {
            sBlueKaiInstance.setOptInPreference(false);
        }
    }

    protected void onUserOptedInToTracking(Map<String, Object> event) {
        if (null != sBlueKaiInstance) {
            // The display name is sent again after opting in, then `resume` is called on the SDK
            // instance.
            sBlueKaiInstance.setOptInPreference(true);

            // Needs to send display name after the user opts in
            LMApplicationManager appManager = LMManagerFactory.getInstance().getApplicationManager();
            sBlueKaiInstance.put(DISPLAY_NAME_KEY, appManager.getAppDisplayName());

            sBlueKaiInstance.resume();
        }
    }

    /**
     * <DataPostedListener> method
     */

	@Override
	public void onDataPosted(boolean status, String dataPostedMsg) {
		// The result only affects which log text is written; no state changes.
		if (status) {
			LFLog.d(LOG_TAG, "BlueKai " + "onDataPosted (success) with message :" + dataPostedMsg);
		} else {
			LFLog.d(LOG_TAG, "BlueKai " + "onDataPosted (failed) with message :" + dataPostedMsg);
		}
	}
}
