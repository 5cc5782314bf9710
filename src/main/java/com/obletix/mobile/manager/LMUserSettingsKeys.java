package com.obletix.mobile.manager;

/**
 * Keys for use with LMUserSettingsManager
 */
public class LMUserSettingsKeys {

    /**
     * Key for User Settings Tracking: Indicates whether the user has opted out of all tracking
     */
    public static final String USER_SETTINGS_KEY_USER_OPTED_OUT_OF_ALL_TRACKING = "usersettings.tracking.optedOut";

}
