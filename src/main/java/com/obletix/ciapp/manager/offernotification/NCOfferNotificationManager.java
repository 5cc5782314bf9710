/*
 * Keeps whether offer notifications are on as a boolean user setting, and posts an enabled or
 * disabled event each time it is set. The constructor requires both managers and seeds the setting
 * to true when the key is missing, so a fresh install starts enabled.
 */
package com.obletix.ciapp.manager.offernotification;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;

public class NCOfferNotificationManager
{
    public static final String EVENT_OFFER_NOTIFICATIONS_ENABLED = "NCOfferNotificationManager.notifications.enabled";
    public static final String EVENT_OFFER_NOTIFICATIONS_DISABLED = "NCOfferNotificationManager.notifications.disabled";

    private LMUserSettingsManager mUserSettingsManager;
    private LMEventManager mEventManager;

    public NCOfferNotificationManager(final LMUserSettingsManager userSettingsManager, final LMEventManager eventManager)
    {
        // Validate.notNull throws IllegalArgumentException on null, so a missing manager stops
        // construction.
        Validate.notNull(userSettingsManager, "userSettingsManager is null");
        Validate.notNull(eventManager, "eventManager is null");

        mUserSettingsManager = userSettingsManager;
        mEventManager = eventManager;

        initialize();
    }

    public boolean enabled()
    {
        return mUserSettingsManager.getBooleanValueForKey("OfferNotificationsEnabled");
    }

    public void setOfferNotificationsEnabled(boolean enabled)
    {
        mUserSettingsManager.setValueForKey("OfferNotificationsEnabled", enabled);

        final String event;
        if (enabled)
        {
            event = EVENT_OFFER_NOTIFICATIONS_ENABLED;
        }
        else
        {
            event = EVENT_OFFER_NOTIFICATIONS_DISABLED;
        }
        // Posted on every call, even when the value is unchanged, with no event data.
        mEventManager.post(event, null);
    }

    private void initialize()
    {
        // We enable offer notifications on first boot.
        if (!mUserSettingsManager.containsKey("OfferNotificationsEnabled"))
        {
            // Written only when the key is absent, so a stored false survives later constructions.
            mUserSettingsManager.setValueForKey("OfferNotificationsEnabled", true);
        }
    }
}
