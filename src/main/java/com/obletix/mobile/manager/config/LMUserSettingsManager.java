/*
 * Stores the user's opt-out-of-tracking flag in the "usersettings" preferences, and each time it
 * is set, posts an opted-out or opted-in event through the event manager.
 */
package com.obletix.mobile.manager.config;

import android.content.Context;

import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;

/**
 * LMUserSettingsManager provides methods specific to persisting configuration bits set by the user.
 */
public class LMUserSettingsManager extends LMBaseConfigurationManager {

    public static final String EVENT_USER_OPTED_OUT = "event.tracking.user.opted.out";

    public static final String EVENT_USER_OPTED_IN = "event.tracking.user.opted.in";

    public LMUserSettingsManager(Context context) {
        super(context, "usersettings", null);
    }

    /**
     * The flag is written before the event is posted, and an event is posted on every call, even
     * when the value does not change.
     */
    public void setUserOptedOutOfAllTracking(boolean userOptedOutOfTracking) {
        setValueForKey("usersettings.tracking.optedOut", userOptedOutOfTracking);

        if (userOptedOutOfTracking) {
            this.getEventManager().post(EVENT_USER_OPTED_OUT, null);
        } else {
            this.getEventManager().post(EVENT_USER_OPTED_IN, null);
        }
    }

    public boolean getUserOptedOutOfAllTracking() {
        return this.getBooleanValueForKey("usersettings.tracking.optedOut");
    }

    /**
     * Looked up from the factory singleton on every call, not kept in a field.
     */
    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

}
